/*
 * Builds right-aligned table cell renderers, each wrapping a NumberFormat handed to the
 * FormatRenderer superclass through the single constructor. The static factories only differ in
 * how they configure that format: currency, integer, percent, or fixed decimals with or without
 * grouping.
 */
package com.cybemex.util;

import java.text.NumberFormat;

import javax.swing.SwingConstants;

public class NumberRenderer extends FormatRenderer {

	public NumberRenderer(NumberFormat formatter) {
		super(formatter);
		setHorizontalAlignment(SwingConstants.RIGHT);
		
	}
	
	static public NumberRenderer getCurrencyRenderer() {
		return new NumberRenderer(NumberFormat.getCurrencyInstance());
	}
	
	static public NumberRenderer getIntegerRenderer() {
		return new NumberRenderer(NumberFormat.getIntegerInstance());
	}
	
	/**
	 * With -2, 0.125 shows as 12.5% because trailing zeros are dropped, while 2 forces 12.50%.
	 */
	static public NumberRenderer getPercentRenderer(int digits) { //the number of digits represent the minimum number of digits, but also flags crop at max (negative means minimum 0)
		int adigits = Math.abs(digits);
		NumberFormat nm = NumberFormat.getPercentInstance();
		nm.setMaximumFractionDigits(adigits);
		nm.setMinimumFractionDigits(digits < 0 ? 0 : adigits);
		
		return new NumberRenderer(nm);
	}
	
	static public NumberRenderer getNumberRenderer(int digits) {
		NumberFormat nm = NumberFormat.getNumberInstance();
		nm.setMaximumFractionDigits(digits);
		nm.setMinimumFractionDigits(digits);
		return new NumberRenderer(nm);
	}
	
	static public NumberRenderer getNumberRendererNocommas(int digits) {
		NumberFormat nm = NumberFormat.getNumberInstance();
		nm.setGroupingUsed(false);
		nm.setMaximumFractionDigits(digits);
		nm.setMinimumFractionDigits(digits);
		return new NumberRenderer(nm);
	}
	
	/**
	 * Fixes exactly three decimals with locale grouping, so 2.5 shows as 2.500.
	 */
	static public NumberRenderer getDateRenderer_2() {
		
		NumberFormat nm = NumberFormat.getNumberInstance();
		nm.setMaximumFractionDigits(3);
		nm.setMinimumFractionDigits(3);
		
		return new NumberRenderer(nm);
		
	}
	
	static public FormatRenderer getDateRenderer() {
		return getDateRenderer_2();
	}
	
}
