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
		// This object's own fields choose the key: if it has a cusip, only cusips are compared,
		// ignoring case, and a null cusip on the other object throws.
		if (cusip != null) {
			return ( cusip.compareToIgnoreCase(((StockSymbol)arg0).cusip) );
		} else 
		if (symbol != null) {
			return ( symbol.compareToIgnoreCase(((StockSymbol)arg0).symbol) );
		} else {
			return ( name.compareToIgnoreCase(((StockSymbol)arg0).name) ) ;
		}
	}
	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(Object arg0, Object arg1) {
		// The key depends on this comparator instance's own fields, not on the arguments being
		// compared.
		if (cusip != null) {
			return ( ((StockSymbol)arg0).cusip.compareToIgnoreCase(((StockSymbol)arg1).cusip) );
		} else 
		if (symbol != null) {
			return ( ((StockSymbol)arg0).symbol.compareToIgnoreCase(((StockSymbol)arg1).symbol) );
		}
		return ( ((StockSymbol)arg0).name.compareToIgnoreCase(((StockSymbol)arg1).name) ) ;
	}
}
