package com.cybemex.conv;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.joda.time.LocalDate;

/**
 * Writes QXF output, using the QXFRecords.
 */

public class QXFWriter extends QTWriter {

	private int dateCol;
	private int actionCol;
	private int symbolCol;
	private int unitsCol;
	private int priceCol;
	private int totalCol;
	private int abbrevCol;
	private int commissionCol;
	private int commentCol;
	private int transferCol;
	private int uTotalCol;
	private int typeCol;
	private int lastCol;
	private int balanceCol;
	private int creditCol;
	private int debitCol;
	private int descCol;

	private static QTStatusText status;
	static DecimalFormat df2 = new DecimalFormat("############0.00");
	static DecimalFormat df4 = new DecimalFormat("############0.0000");
	static DecimalFormat df6 = new DecimalFormat("############0.000000");
	static DecimalFormat int2 = new DecimalFormat("##00");
	static DecimalFormat int4 = new DecimalFormat("0000");

	long sizeread = 0;

	static final String memname = "^Memorized";
	final static Stack<Map<String, Object>> aggregateStack = new Stack<Map<String, Object>>();
	static java.util.Hashtable<String, QXFKeywords.QXFaggregate> agglist;
	static java.util.Hashtable<String, QXFKeywords.QXFelement> elist;
	static int accountID;
	static int pass;
	static QXFWriter staticthis;
	static boolean foundinvtrans;
	static QTWriter qtw;
	/**
	 * db is static, so each new writer replaces the record store that every instance sees.
	 */
	static QXFRecords db;
	/**
	 * The splits of the open transaction, or null when none is open.
	 */
	static ArrayList<QXFRecords.Split> splits;
	int splitseq = 0;
	static boolean printaggs = false;
	String XMLtag;
	String XMLvalue = null;
	
	static char[] tabs = new char[80];
	static boolean inrestoremode = false;

	int level;

	private QDate qtoday;

   boolean didaccounts = false;
   boolean didcategories = false ;
   boolean didtags = false;
   boolean inbank = false;
   boolean didbank = false;
   OutputStream odata = null ;

	private QXFRecords.SID curaccountSID = null;

	/**
	 * The header goes out as soon as the writer is built, so odata is assigned first; writeString
	 * drops output while it is null. QUICKENCLOUDV1 and CMMTRQ stay open until closeOutput closes
	 * them.
	 */
	public QXFWriter(String title, OutputStream odata, String specname, String filename) {
		super(title, true);
		this.specname = specname;
		this.filename = filename;
		this.odata = odata ;

		LocalDate today = new LocalDate();
		db = new QXFRecords();

		// QDate takes month, day and year in that order.
		qtoday = new QDate(today.getMonthOfYear(), today.getDayOfMonth(), today.getYear());
		// Write the file header
	
		writeStartAggregate("QUICKENCLOUDV1");
		writeStartAggregate("CMMTRQ");
		writeStartAggregate("SIGNONINFOV2");
		writeElement("TIME", qtoday.toTimeStamp());
		writeStartAggregate("APP");
		writeElement("PRODUCT", "2") ;
		writeElement("INSTALL", "6");
		writeElement("VERSION", "22.1.11.31");
		writeEndAggregate("APP");
		writeStartAggregate("CURRENCY");
		writeElement("CURDEF", "USD");
		writeEndAggregate("CURRENCY");
		writeStartAggregate("FILE");
		writeElement("GUID", "513BD7590FE831403C85152456F0ABCD");
		writeElement("NAME", filename);
		writeEndAggregate("FILE");
		writeEndAggregate("SIGNONINFOV2");
	}

	/*
	 * Start an account
	 * Returns false if the transactions of this account are to be ignored
	 * (non-Javadoc)
	 * @see com.cybemex.conv.QTWriter#startAccount(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, com.cybemex.conv.QTStatusText)
	 */
	@Override
	public boolean startAccount(String atype, String accountname, String FID, String bankID, String accountID, QTStatusText status) {
		super.startAccount(atype, accountname, FID, bankID, accountID, status);

		LocalDate today = new LocalDate();
		qtoday = new QDate(today.getMonthOfYear(), today.getDayOfMonth(), today.getYear());
		// Bank transactions need the account and category sections to have ended first, since
		// those set these flags. Until then the inherited inaccount value is returned.
		if (!didaccounts || !didcategories) {
			if (status != null) {
				status.append("MUST have account list and category list before any accounts\n");
			}
			return (inaccount);

		}
		// BANKTXINFOV2 is opened once, by the first account. After it has been closed, no later
		// account is accepted.
		if (!inbank) {
			if (didbank) {
				if (status != null) {
					status.append("Already did Bank section\n");
				}
				return ( false ) ;
			}
				writeStartAggregate("BANKTXINFOV2");
				inbank = true;
		}
		// Ok, find the matching name of an account and lock it in
		Set<Map.Entry<Integer, QXFRecords.Account>> allaccounts = db.accounts.entrySet();
		// Keys are the seq numbers from writeAccount, and rtype 1 matches QXFRecords.ACCOUNT. If
		// two accounts share a name, which one matches depends on HashMap order.
		for (Map.Entry<Integer, QXFRecords.Account> acct : allaccounts) {
			QXFRecords.Account acc = acct.getValue();
			if (acc.name.equals(accountname)) {  // found it
				curaccountSID = db.makeSID(1, acct.getKey().intValue());
				break ;
			}
		}
		if (curaccountSID == null) {
			return ( false ) ;			// if not found, we'll ignore the transactions
		}
		return ( true ) ;

	}


	/* (non-Javadoc)
	 * @see com.cybemex.conv.QTWriter#startSection(java.lang.String)
	 */
	@Override
	public boolean startSection(String type) {
		super.startSection(type);
		// The result tells the caller whether to process the section; Bank and CCard pass only
		// while BANKTXINFOV2 is open.
		if (type.equalsIgnoreCase("Prices") || type.equalsIgnoreCase("Invst")
				|| type.equalsIgnoreCase("Security")) {
			return ( false ) ;
		} else if (type.equalsIgnoreCase("Account")) {
			writeStartAggregate("ACCTINFOV2");
			return (true);
		} else if (type.equalsIgnoreCase("Cat")) {
			writeStartAggregate("CATINFOV2");
			return (true);
		} else if (type.equalsIgnoreCase("Tag")) {
			writeStartAggregate("TAGINFOV2");
			return (true);

		} else if (type.equalsIgnoreCase("Bank") || type.equalsIgnoreCase("CCard")) {
			if ( !inbank ) {
				return ( false ) ;		// only output if in a Bank Section
			}
			return ( true ) ;
		} 
		return ( false ) ;
	}
/* (non-Javadoc)
 * @see com.cybemex.conv.QTWriter#endSection()
 */
@Override
public void endSection() {
		// Closes what startSection opened and sets the flags that startAccount requires. The end
		// of the Mem section closes the bank block.
		if (sectiontype != null) {
		if (sectiontype.equalsIgnoreCase("Cat")) {
			writeEndAggregate("CATINFOV2");
			didcategories = true;
		} else if (sectiontype.equalsIgnoreCase("Tag")) {
			writeEndAggregate("TAGINFOV2");
			didtags = true;
		} else if (sectiontype.equalsIgnoreCase("Account")) {
			writeEndAggregate("ACCTINFOV2");
			didaccounts = true ;
		} 
		if (sectiontype.equalsIgnoreCase("Bank") || sectiontype.equalsIgnoreCase("CCard")) {
			// Clearing the SID stops the next account from inheriting this one when its own name
			// is not found.
			curaccountSID = null;
		} else if (sectiontype.equalsIgnoreCase("Mem")) {
			if (inbank) {
				writeEndAggregate("BANKTXINFOV2");
				inbank = false ;
				didbank = true ;
			}
		}
		}
		super.endSection() ;
	}


	/* (non-Javadoc)
	 * @see com.cybemex.conv.QTWriter#writeAccount(java.lang.String, java.lang.String, java.lang.String, java.lang.String, double)
	 */
	@Override
	public void writeAccount(String name, String atype, String description, String lineofcredit, double dlineofcredit) {
		if (check) return;

/*
	  <ACCTINFOV2>
		<ACCOUNTV2>
		  <SID>000200010000000000000000000000000000001B</SID>
		  <NAME>The account name</NAME>
		  <CURRENCY>USD</CURRENCY>
		  <VISIBLE>1</VISIBLE>
		  <DETAIL>
			<DESC>My checking account</DESC>
			<ACCTTYPE>1001</ACCTTYPE>
			<USE>1</USE>
		  </DETAIL>
		</ACCOUNTV2>
	  </ACCTINFOV2>
 * 
 */

		// check for a valid type
		int atypenum = -1 ;
		for (QXFRecords.AccountType atyp : db.accounttypes) {
			// Names match exactly, including case. An unknown atype writes nothing and uses no seq
			// number.
			if (atype.equals(atyp.name)) {
				atypenum = atyp.type ;
				break ;
			}
		}
		if (atypenum < 0) return ;
		// now write
		writeStartAggregate("ACCOUNTV2");			
		// seq is 1-based and stays unique while accounts are only ever added: the third account
		// gets seq 3, and its SID ends in 3.
		int seq = db.accounts.size() + 1 ;
		QXFRecords.Account accnt = db.makeAccount(name, description, atypenum, atype, dlineofcredit, (byte) 1, (byte) 1);
		db.accounts.put( seq, accnt);
		writeElement("SID", db.makeSID(QXFRecords.ACCOUNT, seq).toQXF()); 
		writeElement("NAME", name);
		writeElement("CURRENCY", "USD");
		writeElement("VISIBLE", 1);
		writeStartAggregate("DETAIL");
		writeElement("DESC", description);
		writeElement("ACCTTYPE", atypenum);
		writeElement("USE", 1);
		writeEndAggregate("DETAIL");
		writeEndAggregate("ACCOUNTV2") ;			
	}


	/* (non-Javadoc)
	 * @see com.cybemex.conv.QTWriter#writeCategory(java.lang.String, java.lang.String, boolean, java.lang.String, java.lang.String)
	 */
	@Override
	public void writeCategory(String name, String type, boolean taxrelated, String taxLine, String description) {
		if (check) return;

		// based on the example:
		/*
			<CATEGORYV2>
			<SID>0002000700000000000000000000000000000001</SID>
			<NAME>Project</NAME>
			<SYSCAT>0</SYSCAT>
			<DETAIL>
			  <DESC>Project Income</DESC>
			  <TYPE>1</TYPE>
			</DETAIL>
			<TAXDETAIL>
			  <TAX>1</TAX>
			  <ITEM>263</ITEM>
			</TAXDETAIL>
		  </CATEGORYV2>
		*/

		int itype = 0;
		int isuper;
		// The test is > 0, so "Auto:Fuel" yields "Fuel" with itype 0 and is skipped. A name
		// starting with ":" is treated as top-level and kept whole.
		if (( isuper = name.indexOf(":")) > 0 ) {		// it's a sub-category
			name = name.substring(isuper+1);
		} else {
			// Only the first letter counts, in any case: "Income" gives 1 and "expense" gives 2.
			if (type.toLowerCase().startsWith("i"))
				itype = 1;
			else if (type.toLowerCase().startsWith("e"))
				itype = 2;
		}

		// sub-categories and categories of unknown type are skipped

		if (itype == 0) return;

		// Non-numeric text gives 0, and a null taxLine throws.
		int itaxLine = getInt(taxLine);


		QXFRecords.Category cat = db.makeCategory(name, itype, taxrelated, itaxLine, description, null);
		// Same 1-based numbering as accounts; the SID below carries this seq.
		int seq = db.categories.size() + 1 ;
		db.categories.put( seq, cat);
		
//	   <CATEGORYV2>
		writeStartAggregate("CATEGORYV2");		
//		  <SID>000200070000000000000000000000000000000F</SID>
		writeElement("SID", db.makeSID(QXFRecords.CATEGORY, seq).toQXF()); 
//		  <NAME>Cash</NAME>
		writeElement("NAME", name);
//		  <SYSCAT>0</SYSCAT>
		writeElement("SYSCAT", 0);
//		  <DETAIL>
		writeStartAggregate("DETAIL");
//					<DESC>Cash money</DESC>
		writeElement("DESC", description);
//					<TYPE>1</TYPE>
		writeElement("TYPE", itype);
		if (name.startsWith("_"))
			writeElement("HIDDEN",1);
		if (itype == 2)		// an expense category
			writeElement("SPEND", 3);
//		 </DETAIL>
		writeEndAggregate("DETAIL");
		if (taxrelated) {
//		  <TAXDETAIL>
			writeStartAggregate("TAXDETAIL");
//			<TAX>1</TAX>
			writeElement("TAX", 1);
//			<ITEM>N</ITEM>
			writeElement("ITEM", taxLine);
//		  </TAXDETAIL>
			writeEndAggregate("TAXDETAIL");
		}
//	   </CATEGORYV2>
		writeEndAggregate("CATEGORYV2") ;

	}


	
	/* (non-Javadoc)
	 * @see com.cybemex.conv.QTWriter#writeTag(java.lang.String, java.lang.String)
	 */
	@Override
	public void writeTag(String name, String comment) {
		if (check) return;

		writeStartAggregate("TAGV2") ;
		/*
			<TAGV2>
			<SID>0002000800000000000000000000000000000001</SID>
			<NAME>UCSF mission</NAME>
			</TAGV2>
		 */
		int seq = db.tags.size() + 1 ;
		db.tags.put( seq, db.makeTag(name));
		writeElement("SID", db.makeSID(QXFRecords.TAG, seq).toQXF());
		writeElement("NAME", name);
		writeEndAggregate("TAGV2") ;
	}


	/* (non-Javadoc)
	 * @see com.cybemex.conv.QTWriter#writeBank(com.cybemex.conv.QTWriter.QDate, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, double)
	 */
	@Override
	public void writeBank(QDate date, String transactionID, String payee, String category, String tag, String cleared, String number, String comment, double dtotal) {
		if (check || curaccountSID == null) return;

		
		/*
			<BANKTXV2>
			<SID>0102000A000000000000000000000000000000CF</SID>
			<TAGSID>0</TAGSID>
			<CATEGORYSID>0002000700000000000000000000000000000010</CATEGORYSID>
			<ACCTSID>0102000200000000000000000000000000000043</ACCTSID>
			<DTPOSTED>20151014120000.000</DTPOSTED>
			<TRNAMT>-22.68</TRNAMT>
			<FITID>151014.23.0</FITID>
			<CHECKNUM>178</CHECKNUM>
			<NAME>Chipotle Mexican Grill</NAME>
			<MEMO>Chipotle Mexican Grill</MEMO>
			<CORPNAME>CHIPOTLE MEXICAN GRILL COMMERCE CA</CORPNAME>
			<MERCHNAME>CHIPOTLE MEXICAN GRILL</MERCHNAME>
			<MERCHCITY>COMMERCE</MERCHCITY>
			<MERCHSTATE>CA</MERCHSTATE>
			<STARTBAL>193.18</STARTBAL>
			<ENDBAL>170.50</ENDBAL>
			<BANKACCTBAL>2079.73</BANKACCTBAL>
			<SYSSUBTYPE>0</SYSSUBTYPE>
			<PAYCODESID>0</PAYCODESID>
			<STATUS>
			  <STATUS>0</STATUS>
			  <FROM></FROM>
			  <TO></TO>
			</STATUS>
		  </BANKTXV2>
		 */

		// The transaction stays open for its splits until writeEOR.
		int seq = db.bankTransactions.size() + 1 ;
		QXFRecords.SID catsid = findSID(category);
		QXFRecords.SID tagsid = findTag(tag);
		// QXFReader reads STATUS 2 back as cleared and 5 as reconciled.
		int status = (cleared == null || cleared.length() == 0) ? 0
				: (cleared.equalsIgnoreCase("R") || cleared.equalsIgnoreCase("X")) ? 5 : 2;
		splits = new ArrayList<QXFRecords.Split>();
		db.bankTransactions.put( seq, db.makeBankTransaction(tagsid, catsid, curaccountSID, date, payee, comment,
				getInt(number == null ? "" : number), dtotal, (byte) status, splits));
		writeStartAggregate("BANKTXV2");
		writeElement("SID", db.makeSID(QXFRecords.BANK, seq).toQXF());
		writeElement("ACCTSID", curaccountSID.toQXF());
		writeElement("DATE", date.toTimeStamp());
		writeElement("AMOUNT", df2.format(dtotal));
		writeElement("PAYEE", payee);
		writeElement("MEMO", comment);
		writeElement("NUM", number);
		if (status > 0)
			writeElement("STATUS", status);
		writeSIDs(catsid, tagsid);

		scount++;
		ecount++;
		tcount++;
	}

	@Override
	public void writeSplit(double amount, String category, String tag, String comment) {
		if (check || splits == null) return;
		if (splits.size() == 0)
			writeStartAggregate("SPLITDETAIL");
		QXFRecords.SID catsid = findSID(category);
		QXFRecords.SID tagsid = findTag(tag);
		splits.add(db.makeSplit(amount, catsid, tagsid, comment));
		writeStartAggregate("SPLIT");
		writeElement("SID", db.makeSID(QXFRecords.SPLIT, ++splitseq).toQXF());
		writeElement("AMOUNT", df2.format(amount));
		writeSIDs(catsid, tagsid);
		writeElement("DESC", comment);
		writeEndAggregate("SPLIT");
	}

	/**
	 * Closes the open transaction, with its splits.
	 */
	@Override
	public void writeEOR() {
		if (splits == null) return;
		if (splits.size() > 0)
			writeEndAggregate("SPLITDETAIL");
		writeEndAggregate("BANKTXV2");
		splits = null;
	}

	/**
	 * A category of the form "[Account]" is a transfer to that account; others are looked up by
	 * name among the categories that writeCategory kept.
	 */
	private QXFRecords.SID findSID(String category) {
		if (category == null) return null;
		if (category.startsWith("[") && category.endsWith("]")) {
			for (Map.Entry<Integer, QXFRecords.Account> acct : db.accounts.entrySet())
				if (acct.getValue().name.equals(category.substring(1, category.length() - 1)))
					return db.makeSID(QXFRecords.ACCOUNT, acct.getKey());
		} else {
			for (Map.Entry<Integer, QXFRecords.Category> cat : db.categories.entrySet())
				if (cat.getValue().name.equals(category))
					return db.makeSID(QXFRecords.CATEGORY, cat.getKey());
		}
		return null;
	}

	private QXFRecords.SID findTag(String tag) {
		for (Map.Entry<Integer, QXFRecords.Tag> t : db.tags.entrySet())
			if (t.getValue().name.equals(tag))
				return db.makeSID(QXFRecords.TAG, t.getKey());
		return null;
	}

	private void writeSIDs(QXFRecords.SID catsid, QXFRecords.SID tagsid) {
		if (catsid != null)
			writeElement(catsid.rtype == QXFRecords.ACCOUNT ? "XFERSID" : "CATSID", catsid.toQXF());
		if (tagsid != null)
			writeElement("TAGSID", tagsid.toQXF());
	}




	/* (non-Javadoc)
	 * @see com.cybemex.conv.QTWriter#closeOutput(com.cybemex.conv.QTStatusText)
	 */
	@Override
	public void closeOutput(QTStatusText status) {

		// Closes the bank block if no Mem section ended it, then the two root aggregates opened by
		// the constructor, innermost first.
		if (inbank) {		// the MEM  section lets me know when to close it.
			writeEndAggregate("BANKTXINFOV2");
			inbank = false ;
			didbank = true;
		}
		writeEndAggregate("CMMTRQ");
		writeEndAggregate("QUICKENCLOUDV1") ;
		
		// Nulling odata after the close turns any later write into a no-op.
		if (odata != null) {
			try (OutputStream out = odata) {	// closed even when flush fails
				out.flush();     // flush and close the output buffer
			} catch (IOException e) {
				e.printStackTrace();
				writeerror = e;
			}
			odata = null ;
		}

		super.closeOutput(status);
	}
	/**
	 * level only tracks nesting depth; nothing written depends on it.
	 */
	public void writeStartAggregate(String aggregateName) {
		writeXML("<" + aggregateName + ">");
		level++;
	}

	public void writeElement(String name, int value) {
		// An int always produces an element, even 0.
		writeElement(name, "" + value, 0);
	}

	public void writeElement(String name, String value) {
		writeElement(name, value, 0);
	}

	public void writeElement(String name, String value, int maxlength) {
		// A null or empty value writes no element at all.
		if (value == null || value.equals(""))
			return ;
		// Ampersands are escaped first so the entities added next are not escaped again: "A&B<C"
		// becomes "A&amp;B&lt;C".
		value = value.replaceAll("\\&", "&amp;");	// replace ampersand
		value = value.replaceAll("<",  "&lt;");		// replace less-than
		value = value.replaceAll(">",  "&gt;");		// replace greater-than
		// The limit counts the escaped text, so each entity uses several characters of it.
		if (maxlength > 0) {							// we have a max length
			if (value.length() > maxlength) {			// is the value longer ? if so, truncate it
				value = value.substring(0, maxlength);
			}
		}
		writeXML("<" + name + ">" + value + "</" + name + ">") ;
 	}

	public void writeEndAggregate(String aggregateName) {
		// The depth never drops below zero, even if end tags outnumber start tags.
		if (level > 0)
			level--;
		writeXML("</" + aggregateName + ">");
	}

	private void writeString(String s) {
		if (odata != null) {
			try {
				// The XML is written in UTF-8, its default encoding. Errors are printed, writing
				// carries on, and closeOutput reports the failure.
				odata.write(s.getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				System.out.println("IOExeception: " + e.getMessage());
				e.printStackTrace();
				writeerror = e;
			}
		}
	}

	private void writeXML(String s) {
		writeString(s);
	}

	private int getInt(String s) {
		int i;

		try {
			// Surrounding whitespace is ignored, so " 263 " gives 263.
			i = Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return (0);
		}
		return (i);
	}

}
