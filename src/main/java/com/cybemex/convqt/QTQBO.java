/*
 * Provides a constant format identifier string via a static method.
 */
package com.cybemex.convqt;

public final class QTQBO {
	public static String getID () {
		return "QBO";
	}
}
