package com.cybemex.conv;

import java.util.Comparator;

public class StockSymbol implements Comparable<Object>, Comparator<Object> {
	String name ;
	String symbol ;
	String cusip;
	String type ;

	public StockSymbol(String name, String symbol) {
		this(name, symbol, null) ;
	}
	public StockSymbol(String name, String symbol, String cusip) {
		this(name, symbol, cusip, null);
	}
	public StockSymbol(String name, String symbol, String cusip, String type) {
	this.name = name ;
		this.symbol = symbol ;
		this.cusip = cusip ;
		this.type = type ;
	}
	// Override the comparison methods as we want to sort things by the cusip if available, 
	// otherwise the symbol, otherwise the name.
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object arg0) {
		// Same order as compare.
		return compare(this, arg0);
	}
	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(Object arg0, Object arg1) {
		// The first key that both arguments have is compared, ignoring case.
		if (((StockSymbol)arg0).cusip != null && ((StockSymbol)arg1).cusip != null) {
			return ( ((StockSymbol)arg0).cusip.compareToIgnoreCase(((StockSymbol)arg1).cusip) );
		} else 
		if (((StockSymbol)arg0).symbol != null && ((StockSymbol)arg1).symbol != null) {
			return ( ((StockSymbol)arg0).symbol.compareToIgnoreCase(((StockSymbol)arg1).symbol) );
		}
		return ( ((StockSymbol)arg0).name.compareToIgnoreCase(((StockSymbol)arg1).name) ) ;
	}
}
