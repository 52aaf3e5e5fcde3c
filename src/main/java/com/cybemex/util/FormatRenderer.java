/*
 * Table cell renderer that shows each value through a java.text.Format, with factories for the
 * default-locale date, date-time and time formats.
 */
package com.cybemex.util;

import java.text.DateFormat;
import java.text.Format;

import javax.swing.table.DefaultTableCellRenderer;

public class FormatRenderer extends DefaultTableCellRenderer {

    private Format formatter;

    public FormatRenderer(Format formatter) {
        this.formatter = formatter;
    }

    // Returns the formatted value, or "" if it cannot be formatted
    public String getValue(Object value) {
    	String s = "";
        // Format.format throws IllegalArgumentException for a value it can't handle, e.g. a String
        // given to a DateFormat; that case and null both yield "".
        try {
            if (value != null) {
               s = formatter.format(value);
            }
        } catch (IllegalArgumentException e) { }
        return s;
    }

    // Format the String being set as the cell value
    public void setValue(Object value) {
        try {
            if (value != null) {
               String s = formatter.format(value);
                // The formatted string replaces the raw value, so the cell shows this text rather
                // than the object's toString.
                super.setValue(s);
                return;
            }
        } catch (IllegalArgumentException e) { }
        super.setValue("");
    }

    
    public static FormatRenderer getDateTimeRenderer() {
        return new FormatRenderer(DateFormat.getDateTimeInstance());
    }

    public static FormatRenderer getDateRenderer() {
        return new FormatRenderer(DateFormat.getDateInstance());
    }

    public static FormatRenderer getTimeRenderer() {
        return new FormatRenderer(DateFormat.getTimeInstance());
    }
}
