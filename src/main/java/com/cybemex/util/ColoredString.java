/*
 * Pairs text with a Color; ordering ignores case, so "apple" and "Apple" compare equal, and null
 * text on either side compares equal.
 */
package com.cybemex.util;

import java.awt.Color;

public class ColoredString implements Comparable<Object> {

	public String text;
	public Color color;

	public ColoredString(String text, Color color) {
		this.text = text;
		this.color = color;
	}

	public String toString() {
		return text;
	}

	public int compareTo(Object arg0) {
		return ((text!=null)&&((ColoredString)arg0).text!=null)?
				text.compareToIgnoreCase(((ColoredString)arg0).text):0;
	}
}
