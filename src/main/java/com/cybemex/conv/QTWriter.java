package com.cybemex.conv;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public abstract class QTWriter {

	public String wtype;  	// output stream type/format
	public String wsubtype; // output stream subtype
	public String rtype;  	// read stream type
	public String rsubtype; // read stream subtype

	protected BufferedOutputStream odata;

	protected String accountname;  	// the name of this account
	protected String specname; 	// Name read from quicken (or chosen for quicken)
	protected String filename; 	// original filename read from
	protected String FID = null;	 	// Financial institute ID;
	protected String accountID = null; // Account ID (account number)
	protected String bankID = null; 	// Bank ID (routing) number, null for QIF
	protected String accounttype; 	// the type of this account
	protected String sectiontype = null; 	// section QIF is in now (like exclass)
	protected boolean inaccount = false; 	// is inside an account
	protected boolean insection = false; 	// is inside a section (exclass)
	protected boolean check = false;
	protected final boolean multipleaccounts;  // Single or multiple accounts allowed in output?
	protected boolean nomoreaccounts = false; 	// if single account, is this its end?
	protected String accountreason = null;
	protected String sectionreason = null;
	protected IOException writeerror = null;	// the last failed write, reported by closeOutput

	protected int ecount; 	// output entry count
	protected int scount; 	// section count
	protected int tcount; 	// transaction count

	/**
	 * These are shared static DecimalFormat instances, which are not synchronized, so they must
	 * not be used from several threads at once. For example, df2 gives 1234.5 as "1234.50", dq2
	 * gives it as "1,234.50", and df4 gives 2.5 as "2.5".
	 */
	static DecimalFormat int2 = new DecimalFormat("##00");
	static DecimalFormat int4 = new DecimalFormat("0000");
	static DecimalFormat df2 = new DecimalFormat("############0.00");  // for output
	static DecimalFormat df4 = new DecimalFormat("############0.0###");
	static DecimalFormat df6 = new DecimalFormat("############0.0#####");
	// these use commas for "pretty display"
	static DecimalFormat dq2 = new DecimalFormat("#######,###,##0.00");  // for QIF display
	static DecimalFormat dq4 = new DecimalFormat("#######,###,##0.0###");
	static DecimalFormat dq6 = new DecimalFormat("#######,###,##0.0#####");

	protected QTStatusText status;
	
	protected boolean doSplits = true;
	protected boolean doTags = false;

	////////////////////////////////////////////////////////////////////////

	public QTWriter(String s, boolean ma) {
		multipleaccounts = ma;
		// s must hold at least seven characters. The first three are the read type. One separator
		// character is skipped. The next three are the write type. For example, "QFX-QIF" gives
		// rsubtype "QFX", rtype "OFX" and wtype "QIF". A shorter string throws
		// StringIndexOutOfBoundsException.
		rtype = rsubtype = s.substring(0, 3);
		if (rsubtype.equals("QFX") || rsubtype.equals("QBO"))
			rtype = "OFX";
		wtype = wsubtype = s.substring(4, 7);
		if (wsubtype.equals("QFX") || wsubtype.equals("QBO"))
			wtype = "OFX";
		tcount = 0;
		scount = 0;
		ecount = 0;
	}

	/**
	 * QDate is an inner class, so one can only be created through an enclosing QTWriter instance.
	 */
	public class QDate {
		public int month, day, year;

		public QDate(int m, int d, int y) {
			month = m;
			day = d;
			year = y;
		}

		public QDate()
		{
		}

		/**
		 * int2 zero-pads to two digits, so year 2019, month 7, day 1 becomes "20190701"; toString
		 * below does not pad and gives "7/1/2019".
		 */
		public String toOFX() {
			// Like 20191231
			return int4.format(year) + int2.format(month) + int2.format(day);
		}

		public String toString() {
			// Like 11/15/1990
			return "" + month + "/" + day + "/" + year;
		}

		public String toTimeStamp() {
			// Like 20210701000000 (time of day is always 00:00:00)
			return int4.format(year) + int2.format(month) + int2.format(day) + "000000";
		}
	}	

	/** Called when input is starting a QIF <code>!Account</code> section */
	public boolean startAccount(String type, String name, String FID, String bankID, String accountID, QTStatusText status) {
		// presuming this is a new account

		if (name == null || name.length() < 1)
			name = specname; // Like Home?
		if (name == null || name.length() < 1)
			name = filename; // Use the filename
		if (name == null || name.length() < 1)
			name = "Account"; // default
		accountname = name;
		accounttype = type;
		// status is used here without a null check, so callers must pass a non-null one;
		// closeOutput does check for null.
		this.status = status;

		status.append("Starting account " + name + " (" + type + ")" + "\n");

		// Blank IDs keep the values from an earlier account, because endAccount never clears FID,
		// bankID or accountID.
		if (FID != null && FID.length() > 0)
			this.FID = FID;
		if (bankID != null && bankID.length() > 0)
			this.bankID = bankID;
		if (accountID != null && accountID.length() > 0)
			this.accountID = accountID;

		// In single-account mode the first endAccount sets nomoreaccounts, so every later account
		// is refused and this returns false.
		inaccount = !nomoreaccounts;

		return inaccount;

	}

	public void endAccount() {
		accountname = null;
		accounttype = null;
		// With specname cleared, the next account's default name falls back to filename.
		specname = null;
		inaccount = false;

		if (!multipleaccounts)
			nomoreaccounts = true;
	}

	/** Called when input is starting a QIF non-account section */
	public boolean startSection(String type) {
		// perhaps this ought to pass the header string?
		sectiontype = type;
		// Only the per-section count restarts; ecount and tcount run across the whole output.
		this.scount = 0;
		insection = true;
		return true;
	}

	public void endSection() {
		sectiontype = null;
		insection = false;
	}

	/** Write a memorized transaction */
	/* @param type is the QIF type of the entry: CCard, Bank, Cash, etc.
	 * @param payee is the payee of this transaction
	 * @param category is the category
	 * @param tag is the tag
	 * @param total is the total amount as text
	 * @param comment is the memo
	 * @param dtotal is the total amount
	 */
	public void writeMemorized(String type, String payee, String category, String tag, String total, String comment,
			double dtotal) {
	}

	/**
	 * The write methods below do nothing by default, so a writer emits only the kinds of entry it
	 * overrides.
	 */
	public void writeBank(QDate date, String transactionID, String payee, String category, String tag, String cleared,
			String number, String comment, double dtotal) {
		/// Hmm, log a warning?
	}

	public void writeSplit(double dtotal, String category, String tag, String comment) {
	}

	public void writeInvestment(QDate date, String transactionID, QIFInvActions.QIFInvAction act, String securityname,
			String securitysymbol, String cusip, String securitytype, String category, String xferaccount,
			Boolean xfercashaccount, String cashxferaccount, String cleared, String comment, double dprice,
			double dunits, double dcomm, double dtotal) {
		// Should log a warning here?
	}

	public void writePrice(QDate d, String symbol, String price, double dprice) {
		/// Maybe should log a warning?
	}

	public void writeAccount(String name, String type, String description,
			String lineofcredit, double dlineofcredit) {
	}

	public void writeCategory(String name, String type, boolean tax, String taxline, String description) {
	}

	public void writeTag(String name, String description) {
	}

	public void writeSecurity(String name, String symbol, String cusip, String type, String abbrev,
			int rating) {
		// really it is more an account, of type Security
	}

	public void writeEOR() {
		// Indicate end of record; whether that is a useful thing to do
		// might depend quite a lot on what type of entry is being written
	}

	public void endwrites() {
		// Call to indicate no more writes
		check = true;
	}

	public void closeOutput(QTStatusText status) {
		// Report counts and close output
		if (status != null) {
			status.append("..Created " + ecount + " entries, " + tcount + " transactions " + "\n\n\n");
			status.setCaretPosition(status.getLength());
		}
		if (odata != null) {
			// The stream is closed even when flush fails.
			try (BufferedOutputStream out = odata) {
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
				writeerror = e;
			}
			// odata is dropped even when flush or close fails, so a second call does not touch the
			// stream again.
			odata = null;
		}
		if (status != null && writeerror != null)
			status.append("Cannot write the output: " + writeerror.getMessage() + "\n");
	}

	//////////////////////////////////////////////////////////

	public String getAccountname() {
		return accountname;
	}

}
