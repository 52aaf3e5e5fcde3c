/*
 * Abstract base for input readers: it holds the input stream, its length, a title and an optional
 * stock-symbol list, and gives lenient number parsing to subclasses. The default Convert reads
 * nothing and returns true, so a subclass is expected to override it. goodret holds a single true
 * and badret a single false, for use as result values.
 */
package com.cybemex.conv;

import java.io.InputStream;
import java.util.ArrayList;

public abstract class QTReader {

	// basic data variables - input and output

	boolean[] goodret = { true };
	boolean[] badret = new boolean[1];
	String title;
	long filelength;
	final InputStream idata;
	QTStatusText status;
	ArrayList<StockSymbol> stockSymbols;

	public QTReader(InputStream idata, long filelength, String title) {
		this(idata, filelength, title, null);
	}

	public QTReader(InputStream idata, long filelength, String title, ArrayList<StockSymbol> stockSymbols) {
		this.idata = idata;
		this.filelength = filelength;
		this.title = title;
		this.stockSymbols = stockSymbols;

		new QIFInvActions();

	}

	public boolean Convert(QTWriter qtw, QTProgressUpdate progressUpdate, QTStatusText statusText) {
		return goodret[0];
	}

	/**
	 * Trims the text first, and any unparsable value gives 0.
	 */
	public int getInt(String s) { // used by many other routines

		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Removes commas and dollar signs and treats a leading "(" as negative, so "(1,234.50)" gives
	 * -1234.5; a trailing "%" divides by 100, so "12%" gives 0.12; null, empty or unparsable text
	 * gives 0.
	 */
	public double getDouble(String s) { // used by many other routines

		if (s == null || s.length() < 1)
			return 0D;
		try {
			s = removeChar(s, ',');
			s = removeChar(s, '$');
			boolean negative = false;
			if (s.indexOf('(') == 0) { // parenthesized negatives
				s = removeChar(s, '(');
				s = removeChar(s, ')');
				negative = true;
			}

			int i, j;
			// Drops whatever follows the first space after the decimal point, e.g. "1.5 0" becomes
			// "1.5".
			if ((i = s.indexOf('.')) > 0 && (j = s.indexOf(' ', i)) > 0) // QFX floating point bug
				s = s.substring(0, j);

			// percentage support
			boolean percent = false;
			if (s.length() > 1 && s.indexOf('%') == (s.length() - 1)) { // "12%"
				percent = true;
				s = s.substring(0, s.length() - 1);
			}
			double d = Double.parseDouble(s.trim());
			if (percent)
				d = d / 100.0D;
			if (negative)
				d = -d;
			return d;
		} catch (NumberFormatException e) {
			return 0D;
		}
	}

	/**
	 * Removes every occurrence of c, one occurrence per loop pass, and returns the shortened
	 * string.
	 */
	public String removeChar(String s, char c) {
		int i;
		while ((i = s.indexOf(c)) >= 0) {
			if (i == 0)
				s = s.substring(1);
			else if ((i + 1) == s.length())
				s = s.substring(0, i);
			else {
				String s1 = s.substring(i + 1);
				s = s.substring(0, i);
				s = s.concat(s1);
			}
		}
		return s;

	}

}
