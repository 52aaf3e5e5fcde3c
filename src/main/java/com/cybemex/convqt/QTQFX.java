/*
 * Returns a constant format identifier string from a static method.
 */
package com.cybemex.convqt;

public final class QTQFX {
	public static String getID () {
		return "QFX";
	}
}
