package com.cybemex.util;

import java.util.ArrayList;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public class Xirr {
	
	//Test mainline
	public static void main(String[] args) {
		Xirr irr = new Xirr();
		ArrayList<XiirTransaction> test = new ArrayList<Xirr.XiirTransaction>();
		
		test.add(irr.new XiirTransaction(-100.0, new LocalDate(2010, 1, 1)));
		test.add(irr.new XiirTransaction(40.0, new LocalDate(2011, 1, 1)));
		test.add(irr.new XiirTransaction(70.0, new LocalDate(2012, 1, 1)));
		
		// Solves -100 + 40/(1+u) + 70/(1+u)^2 = 0 at t = 1 and 2 years, a root near u = 0.0602.
		double ret= xirr(test, 0.07, 0.000001, 20);
		System.out.println("Answer is " + ret);
		
	}

	/**
	 * A non-static inner class, so each instance needs an enclosing Xirr, as in irr.new
	 * XiirTransaction.
	 */
	public class XiirTransaction {
		
		private double amount;
		private LocalDate date;
		
		public XiirTransaction(double amount, LocalDate date) {
			this.amount = amount;
			this.date = date;
		}
		
	}
	
	//Calculate xirr, returns nan if cannot converge
	public static double xirr(ArrayList<XiirTransaction> data, double guess, double epsilon, int max_iterations) {
		//Find the earliest transaction date and split the transactions by sign
		ArrayList<XiirTransaction> positives = new ArrayList<Xirr.XiirTransaction>();
		ArrayList<XiirTransaction> negatives = new ArrayList<Xirr.XiirTransaction>();
		
		// Empty data throws IndexOutOfBoundsException here rather than returning NaN.
		LocalDate firstdate = data.get(0).date;
		for (XiirTransaction trans : data.toArray(new XiirTransaction[]{})) {
			if (trans.date.compareTo(firstdate) < 0) { //isBefore
				firstdate = trans.date;
			}
			// Amounts strictly between -0.009 and 0.009 count as zero; they are left out here and
			// skipped again in the sums.
			if (trans.amount >= .009) { //epsilon
				positives.add(trans);
			} else if (trans.amount <= -.009) {
				negatives.add(trans);
			} 
		}
		
		//Must have both positive and negative transactions 
		if (positives.size() == 0 || negatives.size() == 0) {
			return Double.NaN;
		}
		
		//Newton's method on the rate u
		double delta = 0.0;
		double u = guess;
		int iters;
		for (iters = max_iterations;iters > 0; iters--) { //Run at most max_iterations times
			double dsum = 0.0;
			double sum = 0.0;
			//f(u)<sub>k</sub>= Σ<sup>N</sup><sub>i=1</sub> P<sub>i</sub>/(1+u)<sup>(t<sub>i</sub>/365)</sup> 
			//f'(u)<sub>k</sub>= Σ<sup>N</sup><sub>i=1</sub> (-t<sub>i</sub>/365) * (P<sub>i</sub>/(1+u)<sup>(t<sub>i</sub>/365) + 1</sup>)
			
			for (XiirTransaction xaction : data.toArray(new XiirTransaction[]{})) {
				if (Math.abs(xaction.amount) < .009) {
					continue;
				}
				// Years are counted as days/365 from the earliest date, so the earliest flow is
				// never discounted.
				double time = Days.daysBetween(firstdate, xaction.date).getDays() / 365.0; 
				sum += xaction.amount / (Math.pow((1 + u), time));
				dsum += -time * xaction.amount / (Math.pow((1 + u), time + 1)); 
			}
			
			delta = -sum/dsum;
			if (Math.abs(delta) < epsilon) {
				break;
			}
			u += delta;
		} 
	
		//fail if max_iterations exceeded. 
		if (iters == 0) {
			return Double.NaN;
		}
		
		return u;  
	}
}
