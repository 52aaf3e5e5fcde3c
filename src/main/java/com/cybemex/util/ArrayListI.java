/*
 * An ArrayList of boxed ints with conversion to and from int[] and a shortened toString. Its type
 * parameter is itself named Integer, so inside the class that name means the parameter, and the
 * real wrapper must be written as java.lang.Integer.
 */
package com.cybemex.util;

import java.util.ArrayList;

public class ArrayListI<Integer> extends ArrayList<Integer> {

	public ArrayListI(int[] myarray) {
		//An ArrayList from an integer array
		int l = myarray.length;
		for (int i=0; i<l; i++) {
			add((Integer)new java.lang.Integer(myarray[i]));
		}
	}
	
	public ArrayListI() {
		//An empty ArrayList
		super();
	}
	
	public ArrayListI(int i) {	
		super(i);
	}
	
	public ArrayListI<Integer> clone() {
		//Override method to construct correct type
		ArrayListI<Integer> cl = new ArrayListI<Integer>(this.size());
		// Copies the element references in order into a new list of the same class.
		for (Integer item : this) cl.add(item);
		return cl;
	}
	
	public int[] toArrayI() {
		int newarray[] = new int[size()];
		int i = 0;
		for (Integer integer : this) {
			newarray[i++]=((java.lang.Integer)integer).intValue();
		}
		return newarray;
	}
	
	public String toString() { //Prints no more than the first 11 values
		String s = "[";
		int count = 0;
		for (Integer integer : this) {
			s += integer+", ";
			// The check follows the append, so at most 11 values print, each followed by ", ": [1,
			// 2] gives "[1, 2, ]".
			if (count++>=10) break;
		}
		return s+"]";
	}
	
	public static String intArrayToString(int []intarray) {
		String s = "[";
		if (intarray == null) {
			s = "[null]";
		} else if (intarray.length==0) {
			s = "[0 length]";
		} else {
			for (int i=0; i<intarray.length; i++) {
				s += intarray[i]+", ";
				// Once index 10 is written, "..." is added even if that was the last element, so
				// an 11-element array also ends with "...]".
				if (i>= 10) { s += "..."; break; }
			}
		}
		return s+"]";
	}
}
