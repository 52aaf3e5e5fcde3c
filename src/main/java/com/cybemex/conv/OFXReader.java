/*
 * Converts an OFX stream into records written through a QTWriter, acting as the event handler for
 * the ofx4j NanoXML parser. The parser calls onHeader, onElement, startAggregate and endAggregate;
 * element values land in the shared static keyword table elist, and each known aggregate names
 * static methods that are invoked by reflection when it opens and closes. Those methods read elist
 * and write accounts, bank and investment transactions and securities. Convert parses once, and
 * rewinds for a second pass when investment transactions were seen, so that securities listed
 * anywhere in the file are in stockSymbols before investment transactions are written. Most state
 * is static and replaced by each constructor and each Convert call, so only one conversion can run
 * at a time.
 */
package com.cybemex.conv;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

import net.sf.ofx4j.io.OFXHandler;
import net.sf.ofx4j.io.OFXParseException;
import net.sf.ofx4j.io.OFXSyntaxException;
import net.sf.ofx4j.io.nanoxml.NanoXMLOFXReader;

public class OFXReader extends QTReader implements OFXHandler {
	private int dateCol, actionCol, symbolCol, unitsCol, priceCol, totalCol,
		abbrevCol, commissionCol, commentCol, transferCol, uTotalCol,
		typeCol, lastCol, balanceCol, creditCol, debitCol, descCol;
	/**
	 * Set by each Convert call so the static builders can report records that fail.
	 */
	private static QTStatusText status;
	private final InputStream idata_f;
	static DecimalFormat df2 = new DecimalFormat("############0.00");
	static DecimalFormat df4 = new DecimalFormat("############0.0000");
	static DecimalFormat df6 = new DecimalFormat("############0.000000");
	static DecimalFormat int2 = new DecimalFormat("##00");
	static DecimalFormat int4 = new DecimalFormat("0000");
	final static String memname = "^Memorized";
	/**
	 * Securities collected in pass 1 by CreateSecurity and searched by CUSIP in pass 2; an entry
	 * is added only if no entry has the same CUSIP, ignoring case.
	 */
	static ArrayList<StockSymbol> stockSymbols;
	long sizeread = 0;
	/**
	 * Every header name and value seen, kept by name so a repeated header keeps its last value.
	 */
	final Map<String, String> headers = new HashMap<String, String>();
	/**
	 * One map per open aggregate, starting from the root pushed in Convert; each element is stored
	 * in the map on top, so the maps mirror the file's nesting.
	 */
	final Stack<Map<String, Object>> aggregateStack = new Stack<Map<String, Object>>();
	/**
	 * Keyword tables from OFXKeywords, shared with the static builders and replaced by each new
	 * reader.
	 */
	static Hashtable<String, OFXKeywords.OFXaggregate> agglist;
	static Hashtable<String, OFXKeywords.OFXelement> elist;
	static int accountID;
	/**
	 * Current pass, 1 or 2, which the builders test to decide what they write.
	 */
	static int pass;
	/**
	 * Count of headers and elements read in the current pass, used to place messages; reset before
	 * each parse.
	 */
	private static int rec;
	/**
	 * The latest reader, needed so static methods can create inner StockSymbol instances.
	 */
	static OFXReader staticthis;
	static QTWriter qtw;

	//----------------------------------------------------------------------
	public OFXReader (FileInputStream iidata, long filelength, String title) {
		super (iidata, filelength, title);
		// Buffered so the second pass can rewind, and its close does nothing, because the parser
		// closes the stream at the end of an XML file.
		idata_f = new BufferedInputStream(idata) { public void close() {} };
		// Create element and aggregate lists
		OFXKeywords keywords = new OFXKeywords();
		agglist = keywords.aggs; // get aggregate list
		elist = keywords.elems; // get element list
		stockSymbols = new ArrayList<>();
		staticthis = this;
	}
	//----------------------------------------------------------------------
public boolean Convert (QTWriter qtww,
		QTProgressUpdate progressUpdate,
		QTStatusText statusText
		) 
{
	qtw = qtww;
	status = statusText;
	TreeMap<String,Object> root = new TreeMap<String,Object>();
	aggregateStack.push(root);
	NanoXMLOFXReader nano = null;
	try {
		// The read limit is the whole file length, so reset() can rewind to the start after pass 1
		// has read everything.
		idata_f.mark((int) filelength);
		foundinvtrans = false;
		nano = new NanoXMLOFXReader();
		// Pass 1 writes bank accounts, bank transactions and securities; investment transactions are
		// only flagged and are written in pass 2, with their account, once every security is known.
		pass = 1;
		nano.setContentHandler(this);
		rec = 0;
		nano.parse(idata_f);
		if (foundinvtrans) { 
			// If we have found any investment transaction we
			// make a second pass to catch securities which
			// come after them in the file
			pass = 2;
			idata_f.reset();
			rec = 0;
			nano.parse(idata_f);
		}
	} catch (OFXParseException e1) {
		e1.printStackTrace();
	} catch (FileNotFoundException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}
	// Parse and I/O exceptions are only printed, and the result comes from the goodret array
	// either way.
	return goodret[0];
}
	//----------------------------------------------------------------------
public void onHeader(String name, String value) throws OFXSyntaxException {
	// Headers count toward rec like elements, and each is echoed to the console.
	rec++;
		// called for every header
	System.out.println(name + ":" + value);
	headers.put(name, value);
}
	//----------------------------------------------------------------------
public void onElement(String name, String value) throws OFXSyntaxException {
	rec++;
		// called for every element
	OFXKeywords.OFXelement e = elist.get(name);
	// An unknown element is only reported, but its raw value is still stored in the aggregate map
	// below.
	if (e == null) {
		System.out.println("Need to add element "+name+" at " + rec);
	} else {
		// The element's declared type chooses the conversion; for any other type the previous
		// value stays.
		if (e.type == String.class) {
			e.value = value;
		} else if (e.type == Double.class) {
			e.value = getDouble(value);
		} else if (e.type == QTWriter.QDate.class) {
			e.value = qtw.new QDate(getInt(value.substring(4, 6)), getInt(value.substring(6, 8)),
					getInt(value.substring(0, 4)));
		}
	}
	aggregateStack.peek().put(name, value);
}
	//----------------------------------------------------------------------
public void startAggregate(String aggregateName) throws OFXSyntaxException {
	OFXKeywords.OFXaggregate agg = agglist.get(aggregateName);
		// called once per aggregate
	if (agg == null) {
		System.out.println("Need to add aggregate "+aggregateName+" at " + rec);
	} else {
		// The in flag marks this aggregate as open, and the builders test it to learn where they
		// are.
		agg.in = true;
		if (agg.startmethod != null) {
			try {
				// The start method must be public and take no arguments; for the static builders
				// the target object is ignored. Any lookup or call failure is printed and parsing
				// goes on.
				Method m = getClass().getMethod(agg.startmethod);
				m.invoke(this, (Object[])null);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}
	// The map is pushed even for unknown aggregates so that the pop in endAggregate always
	// balances.
	Map<String, Object> aggregate = new TreeMap<String, Object>();
	aggregateStack.peek().put(aggregateName, aggregate);
	aggregateStack.push(aggregate);
}
	//----------------------------------------------------------------------
public void endAggregate(String aggregateName) throws OFXSyntaxException {
	OFXKeywords.OFXaggregate agg = agglist.get(aggregateName);
	if (agg != null) {
	if (agg.endmethod != null) {
		try {
			Method m;
			// When the keyword entry has an argument, such as an account type or an action, the
			// end method is looked up with one String parameter.
			if (agg.arg != null) {
				Class[] stringargs = new Class[1];
				stringargs[0] = String.class;
				m = getClass().getMethod(agg.endmethod,stringargs );
				m.invoke(this, agg.arg);
			} else {
				m = getClass().getMethod(agg.endmethod);
				m.invoke(this);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			// A builder that throws, for example on a missing amount, loses only that record, and
			// the loss is reported with the record count.
			status.append("Record at " + rec + " not converted: " + e.getCause() + "\n");
		}
	}
	// The flag is cleared only after the end method ran, so the builder still sees its own
	// aggregate as open.
	agg.in = false;
	}
	char[] tabs;
	boolean printmore = false;
	aggregateStack.pop();
	if (printmore) {
		tabs = new char[aggregateStack.size() * 2]; // 2 per level
		Arrays.fill(tabs, ' ');
		System.out.println(new String(tabs) + "}");
	}
}
	//----------------------------------------------------------------------
	//----------------------------------------------------------------------
	public static void InitAccount() {
	}
	//----------------------------------------------------------------------
	public static void CreateAccount (String type) {
		// An investment account is started in pass 2, which writes its transactions, and any
		// other account in pass 1, so no account is started twice.
		if ((pass == 2) != type.equals("Invst")) return;
		// The account fields come from the latest ACCTID, FID and BANKID elements, which precede
		// the aggregate's end.
		String accountname = 
			(String) elist.get("ACCTID").value;
	qtw.startAccount(type, accountname, (String) elist.get("FID").value,
			(String) elist.get("BANKID").value, accountname, status);
	qtw.startSection(type);
	}
	//----------------------------------------------------------------------
	static public void InitBanktrans() {
		// Cleared so that a field absent from the next transaction does not carry over from the
		// previous one.
		elist.get("DTUSER").value = null;
		elist.get("DTPOSTED").value = null;
		elist.get("TRNTYPE").value = null;
		elist.get("NAME").value = null;
		elist.get("TRNAMT").value = null;
		elist.get("FITID").value = null;
		elist.get("CHECKNUM").value = null;
		elist.get("REFNUM").value = null;
		elist.get("MEMO").value = null;
	}
	//----------------------------------------------------------------------
	static public void CreateBankTransaction (String action) {
		// Written in pass 1 only, so a second pass does not write it again. Inside an INVBANKTRAN
		// the investment transaction writes it as Cash.
		if (pass != 1 || agglist.get("INVBANKTRAN").in) return;
		// The posted date is preferred, then the user date; a transaction with neither is skipped.
		QTWriter.QDate date = (QTWriter.QDate) elist.get("DTPOSTED").value;
		if (date == null) {
			date = (QTWriter.QDate) elist.get("DTUSER").value;
		}
		if (date == null) {
			System.out.println("No date on transaction");
			return;
		}
		String type = (String) elist.get("TRNTYPE").value;
		if (type == null) return;
		String name = (String) elist.get("NAME").value;
		// TRNAMT must be present, since unboxing a null value throws.
		double total = (Double) elist.get("TRNAMT").value;
		String fitid = (String) elist.get("FITID").value;
		String checknum = (String) elist.get("CHECKNUM").value;
		String memo = (String) elist.get("MEMO").value;
		// The check number falls back to REFNUM and then to the transaction type, and the memo
		// falls back to FITID.
		if (checknum == null) checknum = (String) elist.get("REFNUM").value;
		if (checknum == null) checknum = type;
		if (memo == null) memo = fitid;
		qtw.writeBank(date, fitid, name, null, null, "C", checknum, memo, total);
		qtw.writeEOR();
	}
//----------------------------------------------------------------------
static public void InitInvtrans() {
	// Numeric fields are reset to zero rather than null so the unboxing below works when a
	// transaction omits them.
	elist.get("DTTRADE").value = null;
	elist.get("MEMO").value = null;
	elist.get("FITID").value = null;
	elist.get("UNIQUEID").value = null;
	elist.get("UNIQUEIDTYPE").value = null;
	elist.get("INCOMETYPE").value = null;
	elist.get("TFERACTION").value = null;
	elist.get("TOTAL").value = new Double(0.0);
	elist.get("UNITS").value = new Double(0.0);
	elist.get("UNITPRICE").value = new Double(0.0);
	elist.get("COMMISSION").value = new Double(0.0);
}
//----------------------------------------------------------------------
static boolean foundinvtrans = false;
static public void CreateInvTransaction (String action) {
	if (pass == 1) {
		foundinvtrans = true;
		return;		// do all this on the second pass
	}
	// The trade date is preferred, then the posted date.
	QTWriter.QDate date = (QTWriter.QDate) elist.get("DTTRADE").value;
	if (date == null) {
		date = (QTWriter.QDate) elist.get("DTPOSTED").value;
	}
	if (date == null) {
		System.out.println("No date on transaction");
		return;
	}
	// Only transactions inside an open INVSTMTTRNRS are written; as endAggregate clears flags
	// after the end method, this still holds for the last one.
	if (!agglist.get("INVSTMTTRNRS").in) {
		System.out.println("Not in INVSTMTTRNRS " + date.toString()+" at " + rec);
		return;
	}
	String fitid = (String) elist.get("FITID").value;
	String type = null;
	String cusip = null;
	if (action.equals("Shrs")) {
		// The transfer direction is appended, giving for example "Shrs" + "IN" = "ShrsIN".
		action += (String) elist.get("TFERACTION").value;
	}
	// Reinv and Inc actions are refined by INCOMETYPE, for example Reinv with CGLONG becomes
	// ReinvLg and Inc with DIV becomes Div; for these actions a missing INCOMETYPE throws.
	String inctype = (String) elist.get("INCOMETYPE").value;
	if (action.equals("Reinv")) {
		if (inctype.equals("CGLONG")) {
			action = "ReinvLg";
		} else if (inctype.equals("CGSHORT")) {
			action = "ReinvSh";
		} else if (inctype.equals("INTEREST")) {
			action = "ReinvInt";
		} else {
			action = "ReinvDiv";
		}
	} else if (action.equals("Inc")) {
		if (inctype.equals("CGLONG")) {
			action = "CGLong";
		} else if (inctype.equals("CGSHORT")) {
			action = "CGShort";
		} else if (inctype.equals("DIV")) {
			action = "Div";
		} else if (inctype.equals("INTEREST")) {
			action = "IntInc";
		} else {
			action = "MiscInc";
		}
	}
	// Actions not in the QIF action list are skipped.
	QIFInvActions.QIFInvAction act = QIFInvActions.lookup(action);
	if (act == null) {
		System.out.println("Action not found in list");
		return;
	}
	// The signs of units and total are dropped; direction comes from the action.
	double quantity = Math.abs((Double) elist.get("UNITS").value);
	double price = (Double) elist.get("UNITPRICE").value;
	double total = Math.abs((Double) elist.get("TOTAL").value);
	double commission = (Double) elist.get("COMMISSION").value;
	String memo = (String) elist.get("MEMO").value;
	if (action.equals("Cash")) {
		// Cash amounts keep their sign from TRNAMT.
		total = (Double) elist.get("TRNAMT").value;
		memo = (String) elist.get("NAME").value;
	}
	// Actions that involve a security require a CUSIP, and a missing UNIQUEIDTYPE throws. The
	// security type follows from whichever buy or sell aggregate is open; if several were open,
	// the last matching check wins.
	if (act.stock) {
		if (!((String) elist.get("UNIQUEIDTYPE").value).equals("CUSIP")) {
			System.out.println("UniqueID is not CUSIP");
			return;
		}
		cusip = (String) elist.get("UNIQUEID").value;
		if (cusip == null) {
			System.out.println("No Stock found");
			return;
		}
		if (agglist.get("BUYMF").in || agglist.get("SELLMF").in) {
			type = "Mutual Fund";
		}
		if (agglist.get("BUYOPT").in || agglist.get("SELLOPT").in) {
			type = "Option";
		}
		if (agglist.get("BUYDEBT").in || agglist.get("SELLDEBT").in) {
			type = "Bond";
		}
		if (agglist.get("BUYSTOCK").in || agglist.get("SELLSTOCK").in) {
			type = "Stock";
		}
		if (agglist.get("BUYOTHER").in || agglist.get("SELLOTHER").in) {
			type = "Other";
		}
		
		
	}
	
	// The lookup matches by CUSIP ignoring case; with no CUSIP nothing matches, so name and symbol
	// are written empty.
	int i = 0;
	StockSymbol sym = staticthis.new StockSymbol(cusip,null,null);
	i = stockSymbols.indexOf(sym);
	qtw.writeInvestment(date, fitid, act, 
			i>=0?stockSymbols.get(i).name:"", i>=0?stockSymbols.get(i).symbol:"", cusip, type, 
			null, null, false, null, 
			"C", memo, price, quantity, commission, total);
}
//----------------------------------------------------------------------
//----------------------------------------------------------------------
public class StockSymbol implements Comparable<Object>, Comparator<Object>  {
	String name;
	String symbol;
	String cusip;
	public StockSymbol(String cusip, String name, String symbol) {
		this.cusip = cusip;
		this.name = name;
		this.symbol = symbol;
	}
	public int compareTo(Object arg0) {
		return this.cusip.compareToIgnoreCase(((StockSymbol)arg0).cusip);
	}
	public int compare(Object arg0, Object arg1) {
		return ((StockSymbol)arg0).cusip.compareToIgnoreCase(((StockSymbol)arg1).cusip);
	}
	public boolean equals(Object arg0) {
		return arg0 instanceof StockSymbol && cusip != null && cusip.equalsIgnoreCase(((StockSymbol)arg0).cusip);
	}
}
	static public void StartSecurityList() {
		// The security list is a Security section of its own, written in pass 1.
		if (pass != 1) return;
		// The current section is ended first, so the list becomes a separate Security section.
		qtw.endSection();
		qtw.startSection("Security");
	}
	static public void EndSecurityList() {
		if (pass == 1) qtw.endSection();
	}
	/**
	 * Cleared so a security missing a name or ticker does not take the previous one's.
	 */
	static public void InitSecurity() {
	elist.get("UNIQUEID").value = null;
	elist.get("SECNAME").value = null;
	elist.get("TICKER").value = null;

	}
	static public void CreateSecurity (String type) {
		if (pass != 1) return;		// this info comes before we need it
	String uniqueid = (String) elist.get("UNIQUEID").value;
	String secname = (String) elist.get("SECNAME").value;
	String ticker = (String) elist.get("TICKER").value;
	// A security needs an identifier and at least one of name and ticker.
	if (uniqueid == null) return;	// no CUSIP, don't know what this is
	if ((ticker==null) && (secname==null)) return;
	// The identifier is removed from the name, so a name "FUND X 123456789" with that identifier
	// becomes "FUND X "; without a name the identifier stands in for it.
	if (secname != null) {
		secname = secname.replaceAll(uniqueid,"");
	} else {
		secname = uniqueid;
	}
	qtw.writeSecurity(secname, ticker, uniqueid, type, null, 0);
	StockSymbol sym = staticthis.new StockSymbol(uniqueid,secname,ticker);
	// The security is written on each occurrence, but it is added to the lookup list only once per
	// CUSIP.
	if (!stockSymbols.contains(sym)) {
		stockSymbols.add(sym);
	}
}
}
