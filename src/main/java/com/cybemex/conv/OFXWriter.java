/*
 * Turns the account, bank, credit card and investment records handed to it into an OFX document in
 * SGML form, written to a byte stream. The constructor writes the plain-text header block.
 * startAccount opens the OFX root and a sign-on response, and startSection opens a bank, credit
 * card or investment statement. writeBank and writeInvestment emit one transaction each inside
 * that statement. endSection closes the statement with a balance or a security list, and
 * closeOutput closes the root. Shared state carries data between these calls: level sets the
 * indentation, balance sums bank amounts, and stockSymbols collects the securities met along the
 * way.
 */
package com.cybemex.conv;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.joda.time.LocalDate;

/**
 * Every tag goes through writeLine, so indentation always follows level as the aggregate helpers
 * raise and lower it.
 */
public class OFXWriter extends QTWriter {

	/**
	 * Nothing in this class adds entries, so the header lookups in the constructor fall back to
	 * NONE.
	 */
	Map<String,String>	headers = new TreeMap<String,String>();
	/**
	 * Holds the atype given to the last startAccount that opened an account.
	 */
	String				baseaccounttype = null;
	/**
	 * When set, startAccount checks FID and falls back to a default, and the sign-on gains an
	 * INTU.BID element.
	 */
	boolean				intuit;
	/**
	 * Current nesting depth, raised by writeStartAggregate and lowered by writeEndAggregate; it is
	 * the number of tabs placed before each line.
	 */
	int					level;
	/**
	 * Thirty tabs, so writeLine can indent at most 30 levels; a deeper level would make substring
	 * throw.
	 */
	static final String	blank = "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";
	boolean				firstrans = true;
	int					sindex;
	QDate				qtoday;
	/**
	 * Sum of the dtotal values passed to writeBank since the last startSection; endSection writes
	 * it as BALAMT.
	 */
	double				balance;
	/**
	 * Whether DTSTART and DTEND have been written for the current investment list; startSection
	 * resets it.
	 */
	boolean				diddate;
	/**
	 * This is the caller's own list: writeSecurity and writeInvestment append to it, and
	 * endSection writes it out as SECLIST.
	 */
	ArrayList<StockSymbol> stockSymbols;
	

	public OFXWriter (String title, OutputStream odata, String FID, String bankID, String accountID, String filename, boolean intuit, ArrayList<StockSymbol> stockSymbols) {
		super(title, false);

		// Wraps the stream in a buffer, since output goes out in many small writes, one per tag
		// line.
		this.odata = new BufferedOutputStream(odata);
		this.FID = FID;
		this.bankID = bankID;
		this.accountID = accountID;
		this.filename = filename;
		this.intuit = intuit;
		doSplits = false;
		this.stockSymbols = stockSymbols;

		LocalDate today = new LocalDate();
		// Today's date, computed once, is used for DTSERVER, DTASOF and the investment DTEND.
		qtoday = new QDate(today.getMonthOfYear(), today.getDayOfMonth(), today.getYear());

		// Write the headers
		writeLine("OFXHEADER:100");
		// Header lines are written at level zero, the field's default, so they have no
		// indentation.
		writeLine("DATA:OFXSGML");
		writeLine("VERSION:102");
		writeString("SECURITY:");	String security = headers.get("SECURITY"); if (security == null) security = "NONE"; writeLine(security);
		writeLine("ENCODING:USASCII");
		writeLine("CHARSET:1252");
		writeLine("COMPRESSION:NONE");
		writeString("OLDFILEUID:");	String olduid = headers.get("OLDFILEUID"); if (olduid == null) olduid = "NONE"; writeLine(olduid);
		writeString("NEWFILEUID:");	String uid = headers.get("NEWFILEUID"); if (uid == null) uid = "NONE"; writeLine(uid);
		// The empty line separates the header block from the SGML body.
		writeLine("");

		level = 0;
	}	// OFXWriter	

	/**
	 * Writes the OFX root and sign-on only when inaccount is true after the superclass call, and
	 * returns that flag. The root stays open until closeOutput.
	 */
	public boolean startAccount(String atype, String accountname, String FID, String bankID, String accountID, QTStatusText status) {

		super.startAccount(atype, accountname, FID, bankID, accountID, status);

		if (inaccount) {
			if (intuit) {
				status.append((wsubtype.equals("QBO")? "QuickBooks" : "Quicken") + " FID is ");
				// An FID that is missing or shorter than 4 characters becomes 1234. A longer one
				// must be a signed integer or decimal, so "12a4" is also replaced, while "10898"
				// is kept.
				if (this.FID == null || this.FID.length() < 4)				{ this.FID = "1234";												status.append("** NOT FOUND **,, using default value of " + this.FID + "\n"); }
				else if (!this.FID.matches("^-?[0-9]+(\\.[0-9]+)?$"))		{ this.FID = "1234";												status.append(" is ** NOT NUMERIC **, using default value of " + this.FID + "\n"); }
				else {																						status.append(this.FID + "\n");	}
			}

			writeStartAggregate("OFX");
			writeStartAggregate("SIGNONMSGSRSV1");
			writeStartAggregate("SONRS");
				writeStartAggregate("STATUS");
					writeElement("CODE",		"0");
					writeElement("SEVERITY",	"INFO");
				writeEndAggregate("STATUS");
				writeElement("DTSERVER", qtoday.toOFX());
				writeElement("LANGUAGE", "ENG");
				writeStartAggregate("FI");
					writeElement("ORG",		"FI");
					if (this.FID != null)
						writeElement("FID",		this.FID);	// Use input bank FID if provided
				writeEndAggregate("FI");
				if (intuit)
					writeElement("INTU.BID",	this.FID,	5);
			writeEndAggregate("SONRS");
			writeEndAggregate("SIGNONMSGSRSV1");

			baseaccounttype = atype;
		}
		return inaccount;
	}

	/**
	 * Returns true for Security and for the three statement types it opens. It returns false, with
	 * nothing written, for the listed non-transaction types.
	 */
	public boolean startSection(String type) {
		super.startSection(type);
		// Resets balance on every call, even for section types that are then rejected.
		balance	= 0.0D;
		if (type.equalsIgnoreCase("Account") ||
			type.equalsIgnoreCase("Prices") ||
			type.equalsIgnoreCase("Cat") ||
			type.equalsIgnoreCase("Tag") ||
			type.equalsIgnoreCase("Memorized"))
			return false;
		else if (type.equalsIgnoreCase("Security"))
			return true;
		else if (status != null)
			status.append("Account number ");
		// An account number shorter than 2 characters is replaced by the default. The check runs
		// for every type that gets past the first test, including ones rejected later.
		if (accountID == null || accountID.length() < 2) {	accountID = "1234567890"; if (status != null) status.append("not found, using default value of " + accountID + "\n"); }
		else if (status != null)
			status.append(accountID + "\n");
		if (type.equalsIgnoreCase("Bank")) {
			// bankID should be an ABA routing number
			if (status != null) status.append("Bank routing number ");
			// The routing number must be 9 digits whose first two fall in 00–12, 21–32, 61–72 or
			// 80. For example, 021000021 passes, while 130000000 and any 8-digit value are
			// replaced by the default.
			if (bankID == null || bankID.length() < 6) {
				bankID = "122000661";
				if (status != null) status.append("not found, using default value of " + bankID + "\n"); }
			else if (!bankID.matches("^((0[0-9])|(1[0-2])|(2[1-9])|(3[0-2])|(6[1-9])|(7[0-2])|80)([0-9]{7})$")) {
				bankID = "122000661";
				if (status != null) status.append("is not valid, using default value of " + bankID + "\n"); }
			else if (status != null)
				status.append(bankID + "\n");

			writeStartAggregate("BANKMSGSRSV1");
			writeStartAggregate("STMTTRNRS");
			writeElement("TRNUID", "0");
			writeStartAggregate("STATUS");
			writeElement("CODE", "0");
			writeElement("SEVERITY", "INFO");
			writeEndAggregate("STATUS");
			writeStartAggregate("STMTRS");
			writeElement("CURDEF", "USD");
			writeStartAggregate("BANKACCTFROM");
			writeElement("BANKID", this.bankID, 9);
			writeElement("ACCTID", this.accountID, 22);
			writeElement("ACCTTYPE", "CHECKING");
			writeEndAggregate("BANKACCTFROM");
			// BANKTRANLIST stays open for writeBank; endSection closes it along with the enclosing
			// aggregates.
			writeStartAggregate("BANKTRANLIST");	

			return true;	// Indicate we understand this section
		} else if (type.equalsIgnoreCase("CCard")) {
			writeStartAggregate("CREDITCARDMSGSRSV1");
			writeStartAggregate("CCSTMTTRNRS");
			writeElement("TRNUID", "0");
			writeStartAggregate("STATUS");
			writeElement("CODE", "0");
			writeElement("SEVERITY", "INFO");
			writeEndAggregate("STATUS");
			writeStartAggregate("CCSTMTRS");
			writeElement("CURDEF", "USD");
			writeStartAggregate("CCACCTFROM");
			writeElement("ACCTID", this.accountID, 22);
			writeEndAggregate("CCACCTFROM");
			// Credit card statements use the same BANKTRANLIST as bank ones, so writeBank serves
			// both.
			writeStartAggregate("BANKTRANLIST");

			return true;	// Indicate we understand this section

		} else if (type.equalsIgnoreCase("Invst")) {
			writeStartAggregate("INVSTMTMSGSRSV1");
			writeStartAggregate("INVSTMTTRNRS");
			writeElement("TRNUID", "0");
			writeStartAggregate("STATUS");
			writeElement("CODE", "0");
			writeElement("SEVERITY", "INFO");
			writeEndAggregate("STATUS");
			writeStartAggregate("INVSTMTRS");
			writeElement("DTASOF",		qtoday.toOFX());
			writeElement("CURDEF", "USD");
			writeStartAggregate("INVACCTFROM");
			// Uses the account name, cut to 22 characters, as the broker id.
			writeElement("BROKERID", accountname, 22);
			writeElement("ACCTID", this.accountID, 22);
			writeEndAggregate("INVACCTFROM");
			writeStartAggregate("INVTRANLIST");
			// The next writeInvestment call writes DTSTART and DTEND before its transaction.
			diddate = false;

			return true;	// Indicate we understand this section
		} else if (type.equalsIgnoreCase("Security") && baseaccounttype.equals("Invst)")) {
			return true;
		} else
			return false;	// Can't handle this section type
	}	// startSection

	public void endSection() {
		// A null sectiontype means no section is open, so only the superclass call runs;
		// closeOutput relies on this.
		if (sectiontype != null) {
			if (sectiontype.equalsIgnoreCase("Bank")) {
				writeEndAggregate("BANKTRANLIST");
				writeStartAggregate("LEDGERBAL");
				// Writes the running total of this section's writeBank amounts.
				writeElement("BALAMT", df2.format(balance));
				writeElement("DTASOF", qtoday.toOFX());
				writeEndAggregate("LEDGERBAL");
				writeEndAggregate("STMTRS");
				writeEndAggregate("STMTTRNRS");
				writeEndAggregate("BANKMSGSRSV1");
			} else if (sectiontype.equalsIgnoreCase("CCard")) {
				writeEndAggregate("BANKTRANLIST");
				writeStartAggregate("LEDGERBAL");
				writeElement("BALAMT", df2.format(balance));
				writeElement("DTASOF", qtoday.toOFX());
				writeEndAggregate("LEDGERBAL");
				writeEndAggregate("CCSTMTRS");
				writeEndAggregate("CCSTMTTRNRS");
				writeEndAggregate("CREDITCARDMSGSRSV1");
			} else if (sectiontype.equalsIgnoreCase("Invst")) {
				writeEndAggregate("INVTRANLIST");
				// The position list is left empty, and the cash balances are always zero.
				writeStartAggregate("INVPOSLIST");
				writeEndAggregate("INVPOSLIST");
				writeStartAggregate("INVBAL");
					writeElement("AVAILCASH",			"0");
					writeElement("MARGINBALANCE",		"0");
					writeElement("SHORTBALANCE",		"0");
				writeEndAggregate("INVBAL");
				writeEndAggregate("INVSTMTRS");
				writeEndAggregate("INVSTMTTRNRS");
				writeEndAggregate("INVSTMTMSGSRSV1");

				// Write out list of securities
				writeStartAggregate("SECLISTMSGSRSV1");
				writeStartAggregate("SECLIST");
				for (StockSymbol sec : stockSymbols) {
					writeStartAggregate("STOCKINFO");
					writeStartAggregate("SECINFO");
					writeStartAggregate("SECID");	{
						// A security without a cusip is given a fixed placeholder and reported in
						// the status; the list entry itself is changed.
						if (sec.cusip == null)
												{ status.append("ERROR, no Cusip found for " + sec.name + ", using dummry value\n"); sec.cusip = "123456789"; }
						writeElement("UNIQUEID",		sec.cusip,	9);
						writeElement("UNIQUEIDTYPE",	"CUSIP");
					} writeEndAggregate("SECID");
					writeElement("SECNAME",		sec.name,	120);
					if (sec.symbol != null && sec.symbol.length() > 0)
						writeElement("TICKER",		sec.symbol,	5);	// Optional
					writeEndAggregate("SECINFO");
					writeEndAggregate("STOCKINFO");
				}
				writeEndAggregate("SECLIST");
				writeEndAggregate("SECLISTMSGSRSV1");
			}
		}
		super.endSection();
	}

	/**
	 * Registers a security once, for the SECLIST; it writes no output. Nothing happens when
	 * stockSymbols is null.
	 */
	public void writeSecurity (String name, String symbol, String cusip, String type, String abbrev, int rating) {

		if (stockSymbols != null) {
			boolean found = false;
			for (StockSymbol sec : stockSymbols) {
				// An entry counts as present if its name equals the given name or, when a cusip is
				// given, its cusip equals it; duplicates are not added.
				if (sec.name.equalsIgnoreCase(name) || (cusip != null && cusip.equalsIgnoreCase(sec.cusip))) { found = true; break; }
			}
			if (!found)	{
				// Without a cusip, the decimal text of the name's hashCode is used instead, which
				// may be negative or longer than the 9 characters written later.
				stockSymbols.add(new StockSymbol(name, symbol, (cusip != null) ? cusip : "" + name.hashCode(), type));
				scount++;
			}
		}
	}

	/**
	 * Writes one investment transaction. When act.OFX is null, it writes a cash INVBANKTRAN
	 * instead of a security transaction.
	 */
	public void writeInvestment (QDate date, String transactionID, QIFInvActions.QIFInvAction act, String securityname, String symbol, String cusip, String securitytype, String category,
			String xferaccount, Boolean xfercashaccount, String cashxferaccount, String cleared, String comment,
			double dprice, double dunits, double dcomm, double dtotal) {

		// DTSTART takes the date of the first transaction written in this section, and DTEND is
		// today.
		if (!diddate) {
			writeElement("DTSTART",		date.toOFX());
			writeElement("DTEND",		qtoday.toOFX());
			diddate = true;
		}

		if (act.OFX != null) {

			// Skip transaction if there's no security name and the transaction isn't a margin/interest
			if ((securityname == null || securityname.length() < 1) && act.OFX != "MARGININTEREST")
				status.append("    ** No security name found, skipping transaction\n");
			else {
				if (act.OFX != "MARGININTEREST") {
					// Scan through the list of stockSymbols to see if we have this one (careful, we need to deal with spelled-out and ticker versions of securityname)
					boolean found = false;
					for (StockSymbol sec : stockSymbols) {
						// A security matches on name, ticker or cusip, so a name and its ticker
						// resolve to one entry, and the stored cusip then replaces the one given.
						if ((sec.name.equalsIgnoreCase(securityname) || (sec.symbol != null && sec.symbol.equalsIgnoreCase(symbol)) || (sec.cusip != null && sec.cusip.equalsIgnoreCase(cusip)))) {
							// Found it, use existing cusip number
							found = true;	cusip = sec.cusip;		break;
						}	// Found it
					}	// stockSymbol search
					if (!found) {
						// A new security without a cusip gets its name's hashCode as one; it is
						// added to the list so later transactions reuse it.
						if (cusip == null) {	status.append("    ** No cusip found for " + securityname + ", creating dummy value\n"); cusip = "" + securityname.hashCode(); }
						stockSymbols.add(new StockSymbol(securityname, symbol, cusip, securitytype)); 
					}
				}	// if MARGININTEREST
				String typeabbrev = null;
				boolean buysell = false;
				if (act.OFX.equals("BUY") || act.OFX.equals("SELL")) {	// Buy, Sell and ShtSell
					buysell = true;
					// With no security type, a symbol of at most 4 characters counts as a stock
					// and a longer one as a fund. For example, "IBM" gives STOCK and "VFIAX" gives
					// MF.
					if (securitytype == null)
						if (symbol == null || symbol.length() <= 4)	typeabbrev = "STOCK";
						else									typeabbrev = "MF";
					else if (securitytype.equalsIgnoreCase("Bond") || securitytype.equals("CD") || securitytype.equals("US Savings Bond"))
																typeabbrev = "DEBT";
					else if (securitytype.equalsIgnoreCase("Money Market") || securitytype.equals("Mutual Fund"))
																typeabbrev = "MF";
					else if (securitytype.equalsIgnoreCase("Option") || securitytype.equals("Emp. Stock Opt."))
																typeabbrev = "OPT";
					else if (securitytype.equalsIgnoreCase("Stock") || securitytype.equals("ESPP") || securitytype.equals("Market Index"))
																typeabbrev = "STOCK";
					else 																		typeabbrev = "OTHER";
					// A buy of a stock opens BUYSTOCK and then INVBUY; both are closed again in
					// the block near the end.
					writeStartAggregate(act.OFX + typeabbrev);
					writeStartAggregate("INV" + act.OFX);
				} else
					writeStartAggregate(act.OFX);
				boolean subacctsec = false;
				writeStartAggregate("INVTRAN");
					// A transactionID longer than 5 characters is used as given. Otherwise the id
					// is built from the date, cusip, scount and the formatted total, with minus
					// signs, commas, spaces and dots removed, so a total of -12.50 adds 1250.
					writeElement("FITID",		((transactionID != null && transactionID.length() > 5)? transactionID : date.toOFX() + cusip + int4.format(scount) + df2.format(dtotal).replaceAll("[-, .]", "")), 255);
					writeElement("DTTRADE",		date.toOFX());
					if (comment != null)							writeElement("MEMO",		comment,	255);
				writeEndAggregate("INVTRAN");
				if (act.OFX != "MARGININTEREST") {
					writeStartAggregate("SECID");
						writeElement("UNIQUEID",		cusip,		9);
						writeElement("UNIQUEIDTYPE",	"CUSIP");
					writeEndAggregate("SECID");
				}
				// The checks run in order, and each later match overrides an earlier one. For
				// example, an action containing both Div and Int yields INTEREST, and one ending
				// in Lg with no Div or Int yields CGLONG.
				if (act.OFX.equals("REINVEST") || act.OFX.equals("INCOME")) {
					String inctype = "MISC";
					if (act.action.endsWith("Long") || act.action.endsWith("Lg") || act.action.endsWith("Mid") || act.action.endsWith("Md"))
						inctype = "CGLONG";
					if (act.action.endsWith("Short") || act.action.endsWith("Sh"))
						inctype = "CGSHORT";
					if (act.action.contains("Div"))
						inctype = "DIV";
					if (act.action.contains("Int"))
						inctype = "INTEREST";
					writeElement("INCOMETYPE",		inctype);
				}
				else if (act.OFX.equals("CLOSUREOPT")) {
					writeElement("OPTACTION",		act.action.toUpperCase());
				} else if (act.OFX.equals("TRANSFER")) {
					writeElement("SUBACCTSEC",		"CASH");	subacctsec = true;
				}
				if (buysell || act.OFX.equals("CLOSUREOPT") || act.OFX.equals("TRANSFER"))	// some things need to have units even if 0
										writeElement("UNITS",		df4.format(dunits));
				if (act.OFX.equals("TRANSFER")) {
					// Drops the first four characters of the action, so an action such as ShrsIn
					// gives IN. An action shorter than 4 characters would throw.
					writeElement("TFERACTION", act.action.substring(4).toUpperCase());
					writeElement("POSTYPE",		"LONG");
				}
				if (act.OFX.equals("CLOSUREOPT")) {
					writeElement("SHPERCTRCT",	"100");
				}
				// Transfers carry a price only above 0.001, and buys and sells always carry one.
				if (buysell || (act.OFX.equals("TRANSFER") && dprice > 0.001))
										writeElement("UNITPRICE",	df4.format(dprice));
				// Commissions below one cent are left out.
				if (dcomm >= .01)		writeElement("COMMISSION",	df2.format(dcomm));
				if (!act.OFX.equals("CLOSUREOPT") && !act.OFX.equals("SPLIT") && !act.OFX.equals("TRANSFER"))
										writeElement("TOTAL",		df2.format(dtotal));
				if (!subacctsec)		writeElement("SUBACCTSEC",	"CASH");
				if (act.OFX.equals("REINVEST")) {
										writeElement("UNITS",		df4.format(dunits));
										writeElement("UNITPRICE",	df4.format(dprice));
				}
				else if (act.OFX.equals("SPLIT")) {
										// A positive dprice is taken as the old unit count;
										// otherwise OLDUNITS repeats dunits. The ratio is always
										// written as 1 to 1.
										writeElement("OLDUNITS",	(dprice > 0? df4.format(dprice) : df4.format(dunits)));
										writeElement("NEWUNITS",	df4.format(dunits));
										writeElement("NUMERATOR",	"1");
										writeElement("DENOMINATOR",	"1");
				}
				// A nonzero cfactor adds a SUBACCTFUND element.
				if (act.cfactor != 0)	writeElement("SUBACCTFUND",	"CASH");
				if (buysell) {
					writeEndAggregate("INV" + act.OFX);
					// typeabbrev only ever holds the literals assigned above, so comparing by
					// identity picks the matching branch.
					if (typeabbrev == "MF" || typeabbrev == "STOCK") {
						writeElement(act.OFX + "TYPE",	(act.action.equals("ShtSell"))? "SELLSHORT" : act.OFX);
					}
					else if (typeabbrev == "OPT") {
						// An option BUY becomes BUYTOOPEN, a short sale SELLTOOPEN and a SELL SELLTOCLOSE.
						writeElement("OPT" + act.OFX + "TYPE",	(act.OFX.equals("BUY")? "BUYTOOPEN" : act.action.equals("ShtSell")? "SELLTOOPEN" : "SELLTOCLOSE"));
						// Option trades state 100 shares per contract.
						writeElement("SHPERCTRCT", "100");
					}
					else if (typeabbrev == "DEBT") {
						// Only debt sells get a SELLREASON; debt buys get no type element.
						if (act.OFX.equals("SELL"))
										writeElement("SELLREASON",	"SELL");
					}
					writeEndAggregate(act.OFX + typeabbrev);
				} else {
					writeEndAggregate(act.OFX);
				}
			}	// if securityname
		} else {
			writeStartAggregate("INVBANKTRAN");
				writeStartAggregate("STMTTRN");
					writeElement("TRNTYPE",		(dtotal < 0? "DEBIT" : "CREDIT"));
					writeElement("DTPOSTED",	date.toOFX());
					writeElement("TRNAMT",		df2.format(dtotal));
					writeElement("FITID",		date.toOFX() + int4.format(scount) + df2.format(dtotal).replaceAll("[-, .]", ""));
					// Falls back to the action name when there is no category.
					writeElement("NAME",		(category != null && category.length() > 0)? category : act.action);	// Use category if we have it, but if not, use action as default
					writeElement("MEMO",		comment,	255);
				writeEndAggregate("STMTTRN");
				writeElement("SUBACCTFUND",	"CASH");
			writeEndAggregate("INVBANKTRAN");
		}

		// scount is part of generated FITIDs, so it moves on after every transaction.
		ecount++;	scount++;	tcount++;
	}	// writeInvestment

	public void writeBank(QDate date, String transactionID, String payee, String category, String tag, String cleared, String number, String comment, double dtotal) {

		// Writes the date range only when scount is zero on entry, using this transaction's date
		// as DTSTART.
		if (scount++ == 0) {
			writeElement("DTSTART",		date.toOFX());
			LocalDate today = new LocalDate();
			QDate qtoday = new QDate(today.getMonthOfYear(), today.getDayOfMonth(), today.getYear());
			writeElement("DTEND",		qtoday.toOFX());
		}

		writeStartAggregate("STMTTRN");
			writeElement("TRNTYPE",		(dtotal < 0? "DEBIT" : "CREDIT"));
			writeElement("DTPOSTED",	date.toOFX());
			writeElement("TRNAMT",		df2.format(dtotal));
			writeElement("FITID",		((transactionID != null && transactionID.length() > 5)? transactionID : date.toOFX() + int4.format(scount) + df2.format(dtotal).replaceAll("[-, .]", "")), 255);
			// Only bank sections carry CHECKNUM, because writeBank also serves credit card
			// sections.
			if (sectiontype.equalsIgnoreCase("Bank")) { 	// CHECKNUM only for bank sections
				writeElement("CHECKNUM",	number); }
			// Payee names are cut to 32 characters, and an empty payee or memo is omitted by
			// writeElement.
			writeElement("NAME",		payee,		32);
			writeElement("MEMO",		comment,	255);
		writeEndAggregate("STMTTRN");

		// This adds to the total that endSection reports as the ledger balance.
		balance		+= dtotal;
		ecount++;	scount++;	tcount++;
	}	// writeBank


	public void closeOutput(QTStatusText status) {
		// Ends the open section, then closes the OFX root opened in startAccount.
		endSection();
		// Closes the root, so at most one account per output is closed properly.
		writeEndAggregate("OFX");
		super.closeOutput(status);
	}

	public void writeStartAggregate (String aggregateName) {
	    // Writes the tag at the current depth, then deepens it so child lines are indented one tab
	    // more.
	    writeLine("<" + aggregateName + ">");
		level++;
	}

	public void writeElement (String name, String value) {
	    // A limit of 0 means the value is never truncated.
	    writeElement(name, value, 0);
	}
	public void writeElement (String name, String value, int maxlength) {
		// Null or empty values write nothing, which is what makes optional elements such as MEMO
		// and CHECKNUM disappear.
		if (value == null || value.equals("")) return;
		// The limit counts the text before escaping, so no entity is cut in half.
		if (maxlength > 0 && value.length() > maxlength) 
			value = value.substring(0, maxlength);
		// The ampersand must be escaped first, or the "&" inside "&lt;" and "&gt;" would be
		// escaped a second time.
		value = value.replaceAll("\\&", "&amp;");	/* & is special */
		value = value.replaceAll("<", "&lt;");	/* < is special */
		value = value.replaceAll(">", "&gt;");	/* > is special */

	    // Elements get no closing tag, as SGML-style OFX allows.
	    writeLine("<" + name + ">" + value);
	}

	public void writeEndAggregate (String aggregateName) {
		// Lowers the depth before writing, so the end tag lines up with its start tag; the depth
		// never goes below zero.
		if (level > 0)
			level--;

	    writeLine("</" + aggregateName + ">");
	}

	private void writeString(String s) {
		// Writes nothing when there is no stream or the inherited check flag is set.
		if (odata == null || check) return;
		try {
			// Uses the platform default charset. I/O errors are printed, and closeOutput reports them.
			odata.write(s.getBytes());
		} catch (IOException e) {
			System.out.println("IOExeception: " + e.getMessage());
			e.printStackTrace();
			// Keeps the last I/O failure in writeerror instead of throwing.
			writeerror = e;
		}
	}
	private void writeLine(String s) {
		// Every line is indented by level tabs and ends with CRLF.
		writeString(blank.substring(0, level) + s + "\r\n");
	}

}
