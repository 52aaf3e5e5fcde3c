/*
 * Supplies a fixed format identifier string through a static getter.
 */
package com.cybemex.convqt;

public final class QTQIF {
	public static String getID () {
		return "CSV";
	}
}
