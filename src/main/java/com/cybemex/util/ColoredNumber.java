/*
 * Pairs a Double with a Color and orders by Double.compare, treating a null number on either side
 * as equal.
 */
package com.cybemex.util;

import java.awt.Color;

public class ColoredNumber implements Comparable<Object> {
	
	public java.lang.Double number;
	public Color color;

	public ColoredNumber(java.lang.Double number, Color color) {
		this.number = number;
		this.color = color;
	}

	public String toString() {
		// Requires a non-null number.
		return number.toString();
	}

	public int compareTo(Object arg0) {
		return ((number!=null)&&((ColoredNumber)arg0).number!=null)?
				Double.compare(this.number,((ColoredNumber)arg0).number):0;
	}
}
