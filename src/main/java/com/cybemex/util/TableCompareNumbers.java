package com.cybemex.util;

import java.util.Comparator;

/**
 * compare always returns 0, so a stable sort using it keeps rows in their current order.
 */
public class TableCompareNumbers<T> implements Comparator<T> {
	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(T o1, T o2) {
		//Treats all values as equal
		return 0;
	}
}
