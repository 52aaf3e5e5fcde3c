/*
 * Writes QIF text for the conversion callbacks of QTWriter, all through writeString into a
 * buffered stream. Callers open a section with startSection and, for transaction records, an
 * account with startAccount. Each write method does nothing unless the inherited insection or
 * inaccount flag is set. Account sections turn on AutoSwitch, startAccount emits the option line
 * at most once per section, and endSection clears it. Records end with "^", written by the record
 * method itself or later by writeEOR.
 */
package com.cybemex.conv;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class QIFWriter extends QTWriter {
	/**
	 * Set only when startSection opens an Account section, and cleared with didautoswitch in
	 * endSection.
	 */
	boolean doingautoswitch = false;
	boolean didautoswitch = false;

	public QIFWriter(String title, OutputStream odata, String specname, String filename) {
		super(title, true);
		this.specname = specname;
		this.filename = filename;
		// Buffering batches the many small per-line writes of each record into fewer writes on the
		// given stream.
		this.odata = new BufferedOutputStream(odata);
	}

	@Override
	public boolean startAccount(String atype, String accountname, String FID, String bankID, String accountID, QTStatusText status) {
		boolean ret = super.startAccount(atype, accountname, FID, bankID, accountID, status);
		if(ret) {
			// Only these three account types get an !Account header block; other types keep the
			// superclass result but write nothing here.
			if((atype.equals("CCard") || atype.equals("Bank") || atype.equals("Invst"))) {
				// AutoSwitch is used only inside an Account section. didautoswitch keeps it to
				// once until endSection ends the section and resets both.
				if (doingautoswitch) { 
					if(!didautoswitch)
						writeString("!Option:AutoSwitch\n");
					didautoswitch = true;
				}
				writeString("!Account\n");
				writeString("N"+ this.accountname+"\n");
				writeString("T"+ atype+"\n^\n");
			}
		}
		return ret;
	}

	@Override
	public void endAccount() {
		super.endAccount();
	}

	@Override
	public boolean startSection(String stype) {
		boolean ret = super.startSection(stype);
		// Tag sections return false even when the superclass accepted them, and they write no
		// header.
		if(stype.equalsIgnoreCase("Tag"))
			return false;
		if(ret) {
			if (stype.equalsIgnoreCase("Account")) {
				// Account sections write their own AutoSwitch and !Account header. Prices and
				// Security get no header here because writePrice and writeSecurity write one per
				// record.
				writeString("!Option:AutoSwitch\n!Account\n");
				doingautoswitch = true;
			}
			else if (!stype.equals("Prices") && !stype.equals("Security"))
				writeString("!Type:"+stype+"\n");
		}
		return ret;
	}

	@Override
	public void endSection() {
		// sectiontype is checked for null first, so calling endSection with no section open only
		// reaches the superclass.
		if(sectiontype != null && sectiontype.equalsIgnoreCase("Account") && doingautoswitch) {
			writeString("!Clear:AutoSwitch\n");
			doingautoswitch = didautoswitch = false;
		}
		super.endSection();
	}

	@Override
	public void writeInvestment(QDate date, String transactionID, QIFInvActions.QIFInvAction act, String securityname, String symbol, String cusip, String securitytype, 
			String category, String xferaccount, Boolean xfercashaccount, String cashxferaccount,
			String cleared, String comment, 
			double dprice, double dunits, double dcomm, double dtotal) {
		if(inaccount) {
			writeDate(date);
			// A Buy with a negative total is written as positive, so -150.00 appears as 150.00 on
			// the U, T and $ lines.
			if(act.action.equals("Buy") && dtotal < 0) dtotal = -dtotal;
			// The action gets an "X" suffix, "Buy" becoming "BuyX", when xfercashaccount and the
			// action's xoption are both true. xfercashaccount must not be null, since it is
			// unboxed here, and cleared must not be null either.
			writeString("N"+act.action+((xfercashaccount && act.xoption)?"X":"")+"\n");
			if(cleared.length() > 0)
				writeString("C"+cleared+"\n");
			// write security name
			writeString("Y"+securityname+"\n");
			// Prices and units at or below .01, and commissions at or below .10, are left out; the
			// total lines are always written.
			if(dprice > .01) writeString("I"+df6.format(dprice)+"\n");
			if(dunits > .01)  writeString("Q"+df4.format(dunits)+"\n");
			writeString("U"+df2.format(dtotal)+"\n");
			writeString("T"+df2.format(dtotal)+"\n");
			if(dcomm > .10)  writeString("O"+df2.format(dcomm)+"\n");
			if(comment != null && comment.length() > 0) writeStringData("M", comment);
			// One L line at most, chosen in order: the transfer account, else the category, else
			// the cash transfer account when the action has xfer set.
			if(xferaccount != null && xferaccount.length() > 0) 
				writeStringData("L", xferaccount);
			else if (category != null && category.length() > 0)
				writeStringData("L", category);
			else if (xfercashaccount && act.xfer)
				writeStringData("L", cashxferaccount);
			writeString("$"+df2.format(dtotal)+"\n^\n");
			// Transaction records advance all three counters; prices, categories, accounts and
			// securities advance only ecount and scount.
			++ecount; ++scount; ++tcount;
		}
	}

	@Override
	public void writeMemorized(String type, String payee, String category, String tag, 
			String total, String comment, 
			double dtotal) {
		if(insection) {
			writeString("K"+type+"\n");
			// A total whose text is the literal "null" gets no T line; total itself must not be
			// null.
			if(total.compareTo("null") != 0)
				writeString("T"+total+"\n");
			writeStringData("P", payee);
			writeStringData("M", comment);
			writeStringData("L", category);
			++ecount; ++scount; ++tcount;
		}
	}

	@Override
	public void writeBank(QDate date, String transactionID, String payee, String category, String tag, 
			String cleared, String number, String comment, 
			double dtotal) {
		if(inaccount) {
			writeDate(date);
			// No "^" is written here, so split lines from writeSplit can follow and writeEOR can
			// end the record.
			writeStringData("C", cleared);
			writeString("T"+df2.format(dtotal)+"\n");
			writeStringData("N", number);
			writeStringData("P", payee);
			writeStringData("L", category);
			writeStringData("M", comment);
			++ecount; ++scount; ++tcount;
		}
	}

	@Override
	public void writeSplit(double amount, String category, String tag, String comment) {
		if(inaccount) {
			// The S line is written even for an empty category so each split keeps its own line; E
			// appears only with a comment.
			writeStringDataAlways("S", category);
			if(comment != null && comment.length() > 0)
				writeStringData("E", comment);
			writeString("$"+df2.format(amount)+"\n");
		}
	}

	@Override
	public void writePrice(QDate date, String symbol, String price, double dprice) {
		if(insection) {
			// Each price record repeats the !Type:Prices header and holds the quoted symbol, the
			// price text and a quoted month/day/year date.
			writeString("!Type:Prices\n\""+ symbol+ "\","
					+ price+",\""
					+int2.format(date.month) + "/"+int2.format(date.day) + "/"+int2.format(date.year)+ "\"\n^\n");
			++ecount; ++scount;
		}
	}

	@Override
	public void writeCategory(String name, String type, boolean taxrelated, String taxline, String comment) {
		if(insection) {
			writeStringData("N", name);
			// Only a type starting with "I" or "E" writes the income or expense flag line; type
			// must not be null.
			if(type.indexOf("I") == 0)
				writeString("I\n");
			else if(type.indexOf("E") == 0)
				writeString("E\n");
			if(taxrelated)
				writeString("T\n");
			writeStringData("R", taxline);
			writeStringData("D", comment);
			writeString("^\n");
			++ecount; ++scount;
		}
	}

	@Override
	public void writeAccount(String name, String type, String description, String lineofcredit,
			double dlineofcredit) {
		if(insection) {
			writeStringData("N", name);
			writeStringData("T", type);
			writeStringData("L", lineofcredit);
			writeStringData("D", description);
			writeString("^\n");
			++ecount; ++scount;
		}
	}

	@Override
	public void writeSecurity(String name, String symbol, String cusip, String type, String abbrev, int rating) {
		if(insection) {
			// The !Type:Security header is part of the name prefix, so it is written only when the
			// trimmed name is not empty.
			writeStringData("!Type:Security\nN", name);
			writeStringData("S", symbol);
			writeStringData("T", type);
			writeString("^\n");
			++ecount; ++scount;
		}
	}

	@Override
	public void writeEOR() {
		if(insection) {
			writeString("^\n");
		}
	}

	private void writeDate(QDate date) {
		String d = int2.format(date.day);
		String m = int2.format(date.month);
		String y = int2.format(date.year);
		// Dates are written month/day/year, each part formatted by int2.
		writeString("D"+m + "/"+d+"/"+y + "\n");
	}

	private void writeStringData(String prefix, String value) {
		writeStringData(prefix, value, false);
	}
	private void writeStringDataAlways(String prefix, String value) {
		writeStringData(prefix, value, true);
	}
	/**
	 * Null becomes empty and the value is trimmed, so "  Groceries " with prefix "L" writes
	 * "LGroceries". Empty values are skipped unless always is true, which writes the bare prefix.
	 */
	private void writeStringData(String prefix, String value, boolean always) {
		if(value == null) value = "";
		value = value.trim();
		if(always || value.length() > 0) {
			// Values longer than 64 characters keep their first 64.
			if(value.length() > 64)
				value = value.substring(0, 64);
			writeString(prefix+value+"\n");
		}
	}

	private void writeString(String s) {
		// Nothing is written while odata is null or check is set, though callers still advance
		// their counters.
		if(odata != null && !check) {
			try {
				// getBytes() encodes with the platform default charset.
				odata.write(s.getBytes());
			} catch (IOException e) {
				// Write errors are printed, later records are still attempted, and closeOutput
				// reports the failure.
				System.out.println("FileNotFoundExeception: "+e.getMessage());
				e.printStackTrace();
				writeerror = e;
			}
		}
	}
}
