/*
 * Parses a date string by trying four fixed patterns in order: first into a java.util.Date with
 * SimpleDateFormat, and separately into a Joda LocalDate. Each method returns the first successful
 * result, or null when no pattern fits. Month names in the first two patterns follow the default
 * locale.
 */
package com.cybemex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateParser {

	/**
	 * These formatters are static and shared, and SimpleDateFormat keeps state while parsing, so
	 * ParseUtil must not run on several threads at once.
	 */
	final static SimpleDateFormat sform1 =  new SimpleDateFormat("MMM d, yyyy");
	final static SimpleDateFormat sform2 =  new SimpleDateFormat("d-MMM-yyyy");
	final static SimpleDateFormat sform3 =  new SimpleDateFormat("MM/dd/yyyy");
	final static SimpleDateFormat sform4 =  new SimpleDateFormat("MM-dd-yyyy");
	
	final static DateTimeFormatter form1 = DateTimeFormat.forPattern("MMM d, yyyy");
	final static DateTimeFormatter form2 = DateTimeFormat.forPattern("d-MMM-yyyy");
	final static DateTimeFormatter form3 = DateTimeFormat.forPattern("MM/dd/yyyy");
	final static DateTimeFormatter form4 = DateTimeFormat.forPattern("MM-dd-yyyy");


	// Tries each format in turn; returns null if none matches
	public static Date ParseUtil(String datestring)   {

		Date utildate = null;
        try {
        	// "Mar 5, 2020" matches here, while "03-05-2020" fails the first three patterns and is
        	// taken by sform4. SimpleDateFormat is lenient by default, so an earlier pattern may
        	// accept a string meant for a later one.
        	utildate = sform1.parse(datestring);
        } catch (ParseException e) {
        }
        if (utildate == null) {
            try {
            	utildate = sform2.parse(datestring);
            } catch (ParseException e) {
            }      	
        }
        if (utildate == null) {
            try {
            	utildate = sform3.parse(datestring);
            } catch (ParseException e) {
            }      	
        }
        if (utildate == null) {
            try {
            	utildate = sform4.parse(datestring);
            } catch (ParseException e) {
            }      	
        }
        return utildate;
	}

	public static LocalDate ParseLocal(String datestring) {

		LocalDate localdate = null;
        try {
        	// Joda must consume the whole string and throws IllegalArgumentException otherwise, so
        	// a failed pattern just leaves localdate null for the next try.
        	localdate = form1.parseLocalDate(datestring);
        } catch (UnsupportedOperationException e) {
        } catch (IllegalArgumentException e) {
        }
        if (localdate == null) {
            try {
            	localdate = form2.parseLocalDate(datestring);
            } catch (UnsupportedOperationException e) {
            } catch (IllegalArgumentException e) {
            }      	
        }
        if (localdate == null) {
            try {
            	localdate = form3.parseLocalDate(datestring);
            } catch (UnsupportedOperationException e) {
            } catch (IllegalArgumentException e) {
            }      	
        }
        if (localdate == null) {
            try {
            	localdate = form4.parseLocalDate(datestring);
            } catch (UnsupportedOperationException e) {
            } catch (IllegalArgumentException e) {
            }      	
        }
        return localdate;
	}
}
