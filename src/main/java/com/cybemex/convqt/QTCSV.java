/*
 * Exposes a fixed converter identifier string through one static getter.
 */
package com.cybemex.convqt;

public final class QTCSV {
	public static String getID () {
		return "QIF";
	}
}
