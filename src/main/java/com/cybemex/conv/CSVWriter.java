/*
 * Writes financial data as CSV text. startSection emits a "!Type:" header line and a
 * column-heading line, and each write method then appends one row while the inherited insection or
 * inaccount flag is set. Bank and memorized rows are left open: writeSplit appends split cells
 * onto the same line, and writeEOR ends the record, which endSection also calls when a section
 * type is set. All output passes through writeString into one buffered stream.
 */
package com.cybemex.conv;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CSVWriter extends QTWriter {
	int 	lines;
	/**
	 * Set once a Tag section starts; nothing in this class resets it.
	 */
	boolean doingTags = false;

	public CSVWriter(String title, OutputStream odata) {
		super(title,true);
		// Buffering collects the many small writes; bytes reach the wrapped stream only when the
		// buffer fills, flushes or closes.
		this.odata = new BufferedOutputStream(odata);
		doTags = true;
		lines = 0;
		
	}

	@Override
	public boolean startAccount(String atype, String accountname, String FID, String bankID, String accountID,
			QTStatusText status) {
		
		return super.startAccount(atype,accountname,FID,bankID,accountID,status);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cybemex.conv.QTWriter#startSection(java.lang.String)
	 */
	@Override
	public boolean startSection(String type) {
		// The superclass runs first for every type, including unknown ones that return false, so
		// inherited section state changes even when no header is written.
		super.startSection(type);
		if (type.equalsIgnoreCase("Account")) {
			writeString("!Type:Account\nAccount Name,Account Type,Line of Credit,Description\n");
		} else if (type.equalsIgnoreCase("Invst")) {
			// Header example: accountname "Broker", FID "123" and a null accountID give
			// "!Type:Invst;Broker^123".
			writeString("!Type:" + type + ";" + accountname
					+ (FID != null ? "^" + FID : "")
					+ (accountID != null ? "|" + accountID : "") + "\n"
					+ "Date,Action,Security,Cleared,Units,Price,Total,Commission,Transfer,Memo\n");
		} else if (type.equalsIgnoreCase("Security")) {
			// The Cusip column appears only for OFX input, matching the extra cell in
			// writeSecurity; the two tests must agree or the columns shift.
			writeString("!Type:"
					+ type
					+ "\n"
					+ "Security Name,Symbol,Type"
					+ (rtype.equalsIgnoreCase("OFX") ? ",Cusip" : "")
					+ "\n");
		} else if (type.equalsIgnoreCase("Prices")) {
			writeString("!Type:" + type + "\n" + "Symbol,Price,Date\n");
		} else if (type.equalsIgnoreCase("Cat")) {
			writeString("!Type:" + type + "\n"
					+ "Category Name,Type,Tax Related,Tax Line,Description\n");
		} else if (type.equalsIgnoreCase("Tag")) {
			writeString("!Type:" + type + "\n" + "Tag Name,Description\n");
			doingTags = true;
		} else if (type.equalsIgnoreCase("Memorized")) {
			// The leading empty heading matches the leading comma of writeMemorized rows. Each of
			// the ten split groups is category, memo and amount, the order writeSplit writes them
			// in.
			writeString("!Type:"
					+ type
					+ "\n"
					+ ",Type,Payee,,Total,Category,Memo,"
					+ "Split1C,Split1M,Split1,Split2C,Split2M,Split2,Split3C,Split3M,Split3,"
					+ "Split4C,Split4M,Split4,Split5C,Split5M,Split5,Split6C,Split6M,Split6,Split7C,Split7M,Split7,"
					+ "Split8C,Split8M,Split8,Split9C,Split9M,Split9,Split10C,Split10M,Split10\n");
		} else if (type.equalsIgnoreCase("Bank")
					||type.equalsIgnoreCase("CCard")
					||type.equalsIgnoreCase("Cash")) {
			// Split headings follow the same category, memo, amount order that writeSplit appends
			// after each bank row.
			writeString("!Type:" + type + ";" + accountname
					+ (FID != null ? "^" + FID : "")
					+ (accountID != null ? "|" + accountID : "") + "\n"
					+ "Date,Number,Payee,Cleared,Amount,Category,Memo,"
					+ "Split1C,Split1M,Split1,Split2C,Split2M,Split2,Split3C,Split3M,Split3,"
					+ "Split4C,Split4M,Split4,Split5C,Split5M,Split5,Split6C,Split6M,Split6,Split7C,Split7M,Split7,"
					+ "Split8C,Split8M,Split8,Split9C,Split9M,Split9,Split10C,Split10M,Split10\n");
		} else
			return false; // We don't (yet) know how to deal with this type

		return true;
	}

    @Override
    public void endSection() {

        if ( sectiontype != null )   // Do we have a section to end?
            writeEOR();

        super.endSection();
    }

    @Override
	public void writeAccount(String name, String type, String description,
			String lineofcredit, double dlineofcredit) {
		// Outside a section the row is dropped and the counters stay unchanged.
		if (insection) {
			writeString("\"" + name + "\",\"" + type + "\"," + "\""
					+ lineofcredit + "\",\"" + description + "\"\n");
			ecount++;
			scount++;
		}
	}

	@Override
	public void writeSecurity(
			String name,
			String symbol,
			String cusip,
			String type, // eg Mutual Fund
			String abbrev,
			int rating) {
		
		if (insection) {
			writeString("\""+name+"\",\""+symbol+"\",\""+type+"\""
					+(rtype.equalsIgnoreCase("OFX")?","+cusip:"")
					+"\n");
			ecount++;
			scount++;
		}
	}

	@Override
	public void writeCategory(String name, String type, // eg inc, exp
			boolean taxrelated, String taxLine, String comment) {
		// A true taxrelated writes "Tax"; false leaves that cell empty.
		if (insection) {
			writeString("\"" + name + "\",\"" + type + "\",\""
					+ (taxrelated ? "Tax" : "") + "\"," + "\"" + taxLine
					+ "\",\"" + comment + "\"\n");
			ecount++;
			scount++;
		}
	}

	@Override
	public void writeTag(String name, String desc) {
		// Unlike the other row writers, tags do not change ecount or scount.
		if (insection) {
			writeString("\"" + name + "\",\"" + desc + "\"\n");
		}
	}

	@Override
	public void writePrice(QDate date,String symbol, String price, double dprice) {
		if (insection) {
			// Cells follow the Prices heading: symbol, the price string as given, then the date's
			// string form.
			writeString("\"" + symbol + "\",\"" + price + "\",\"" + date + "\"\n");
			ecount++;
			scount++;
		}
	}

	@Override
	public void writeInvestment(QDate date,String transactionID, QIFInvActions.QIFInvAction act, String securityname, String symbol, String cusip, String type, String category,
			String xferaccount, Boolean xfercashaccount, String cashxferaccount, String cleared, String comment, double dprice, double dunits, double dcomm, double dtotal) {
		
		// Investment rows depend on inaccount, not insection. The date and action are written
		// without quotes.
		if (inaccount) {
			// Units, price and commission at or below 0.01 become empty cells, so zero and
			// negative values print blank. The total keeps its sign, and is empty within 0.01 of zero.
			writeString(date+","+act.action+",\""+securityname+"\",\""+(cleared!=null?cleared:"")+"\",\""
					+(dunits>0.01?df4.format(dunits):"")+"\",\""
					+(dprice>0.01?df6.format(dprice):"")+"\",\""+(Math.abs(dtotal)>0.01?df2.format(dtotal):"")+"\",\""
					+(dcomm>0.01?df2.format(dcomm):"")+"\",\""
					+(category!=null?category:"")+"\",\""
					+(comment!=null?comment:"")+"\""+"\n");
			ecount++;
			scount++;
			tcount++;
		}
	}

	@Override
	public void writeBank(QDate date, String transactionID, String payee, String category,
			String tag, String cleared, String number, String comment,double dtotal) {

		if (inaccount) {
			// No newline here: splits are appended to this line and writeEOR ends it. The amount
			// is always formatted, so zero prints as a number rather than an empty cell.
			writeString(date+","+(number!=null?number:"")+",\""+(payee != null ? payee : "")+ "\","+(cleared != null ? cleared : "") + "," 
					+ df2.format(dtotal)+","
					+"\""+(category != null ? category : "")+"\",\"" 
					+ ( comment != null ? comment : "") + "\"");
			ecount++;
			scount++;
			tcount++;
		}
	}

	@Override
	public void writeSplit(double amount, String category, String tag, String comment) {

		// == compares references, so the Memorized test passes only when sectiontype is the same
		// String object as the literal.
		if ( inaccount || (insection&&sectiontype=="Memorized")) {
			// Each split adds three cells (quoted category, quoted comment, unquoted amount),
			// filling the next SplitnC, SplitnM, Splitn group.
			writeString (",\"" + (category != null ? category : "")+"\",\"" + (comment != null ? comment : "") + "\","+df2.format(amount));
		}
	}

	@Override
	public void writeMemorized(String type,String payee, String category, String tag, String total,
			String comment,double dtotal) {
		if (insection) {
			// The leading comma leaves the first column empty. The empty cell after the payee
			// skips the unnamed heading, and total is written as the given string.
			writeString (","+type+",\""+ (payee != null ? payee : "")
					+"\",,\"" + total + "\",\"" 
					+ (category != null ? category : "")+"\",\""
					+(comment != null ? comment : "") + "\"");
			ecount++;
			scount++;
			tcount++;
		}		
	}

	@Override
	public void writeEOR() {
		// Ends a bank or memorized record after any splits.
		writeString ("\n");
	}
	
	private void writeString(String s) {
		// Nothing is written while check is set or there is no stream. Write errors are printed
		// and not rethrown, so later writes are still attempted; closeOutput reports them.
		if (odata != null && !check) {
			try {
				// getBytes uses the platform default charset.
				odata.write (s.getBytes());
			} catch (IOException e) {
				System.out.println ("FileNotFoundExeception: "+e.getMessage());
				e.printStackTrace();
				writeerror = e;
			}
		}
	}
}
