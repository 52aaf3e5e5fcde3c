/*
 * Pairs a Date with a Color; ordering compares dates and treats a null date on either side as
 * equal.
 */
package com.cybemex.util;

import java.awt.Color;
import java.util.Date;

public class ColoredDate implements Comparable<Object> {
		
		public Date date;
		public Color color;

		public ColoredDate(Date date, Color color) {
			this.date = date;
			this.color = color;
		}

		public String toString() {
			return ((date!=null)?date.toString():"");
		}

		public int compareTo(Object arg0) {
			// The cast throws ClassCastException for any argument that is not a ColoredDate.
			return ((date!=null)&&((ColoredDate)arg0).date!=null)?
					date.compareTo(((ColoredDate)arg0).date):0;
		}
	}
