/*
 * Builds two lookup tables that describe the tags of a nested, tag-based input format. One table
 * holds aggregates, which enclose other tags, and the other holds elements, which carry a single
 * value. Each aggregate records three booleans and may name a start method, an end method and an
 * argument, all kept as plain strings that this class never calls. Each element records the Java
 * class its value should take and whether it is a header value. Both tables are filled once in the
 * constructor and exposed as public fields, so callers look tags up by their upper-case name.
 */
package com.cybemex.conv;

import java.util.Comparator;
import java.util.Hashtable;

public class QXFKeywords {

	/**
	 * Describes one aggregate tag. As a non-static inner class, each instance belongs to a
	 * QXFKeywords, and only the enclosing class can call its private constructors. Ordering is by
	 * name, ignoring case, through either compareTo or compare.
	 */
	public class QXFaggregate implements Comparable<Object>, Comparator<Object> {
		String name;
		/**
		 * The constructors take these flags in the order bank, cc, inv; in starts false and
		 * nothing here changes it.
		 */
		boolean inv, bank, cc, in;
		/**
		 * All three are null when the short constructor is used.
		 */
		String startmethod, endmethod, arg;

		/**
		 * Short form for aggregates that need no start or end action; it delegates with all three
		 * strings left null.
		 */
		private QXFaggregate(String aname, boolean abank, boolean acc, boolean ainv) {
			this(aname, abank, acc, ainv, null, null, null); // No method called at startend?
		}

		/**
		 * Stores the arguments as given; a null start or end method means no action is named for
		 * that edge of the aggregate.
		 */
		private QXFaggregate(String aname, boolean abank, boolean acc, boolean ainv, String astartmethod,
				String aendmethod, String aarg) {
			name = aname;
			bank = abank;
			cc = acc;
			inv = ainv;
			endmethod = aendmethod;
			startmethod = astartmethod;
			arg = aarg;
			in = false;
		}

		/**
		 * Case-insensitive, so an aggregate named split compares equal to SPLIT. Throws
		 * ClassCastException if o is not a QXFaggregate, and NullPointerException if either name
		 * is null.
		 */
		public int compareTo(Object o) {
			return name.compareToIgnoreCase(((QXFaggregate) o).name);
		}

		/**
		 * Same ordering as compareTo, so the object can also serve as a Comparator when sorting
		 * aggregates by name.
		 */
		public int compare(Object a, Object b) {
			return ((QXFaggregate) a).name.compareToIgnoreCase(((QXFaggregate) b).name);
		}
	}

	/**
	 * Describes one leaf tag: its name, the class its value should be converted to, and whether it
	 * belongs to the file header.
	 */
	public class QXFelement  {
		String name;
		/**
		 * Holds a Class token such as String.class, Integer.class, Double.class or
		 * QTWriter.QDate.class; only the token is stored, and no conversion happens here.
		 */
		Class type; // ?? maybe
		/**
		 * Neither constructor sets this, so it starts null.
		 */
		Object value;
		boolean header;

		public QXFelement(String aname, Class atype, boolean aheader) {
			name = aname;
			type = atype;
			header = aheader;
		}

		/**
		 * Most elements use this form, which marks them as non-header.
		 */
		public QXFelement(String aname, Class atype) {
			this(aname, atype, false);
		}
	}

	/**
	 * Keyed by the tag name in upper case. Hashtable lookups are case-sensitive, so a mixed-case
	 * key finds nothing, and put replaces any earlier value under the same key, so each key maps
	 * to one entry.
	 */
	public Hashtable<String, QXFaggregate> aggs = new Hashtable<String, QXFaggregate>();
	/**
	 * Separate from aggs, so a name such as TIME, PAYEE or CURRENCY can be both an aggregate and
	 * an element without clashing.
	 */
	public Hashtable<String, QXFelement> elems = new Hashtable<String, QXFelement>();

	public QXFKeywords() {
		// Outermost aggregate. Like every entry built with the short constructor, it sets all
		// three flags true and names no methods.
		aggs.put("QUICKENCLOUDV1", new QXFaggregate("QUICKENCLOUDV1", true, true, true));

		aggs.put("SIGNONINFOV2", new QXFaggregate("SIGNONINFOV2", true, true, true));
		// Each list aggregate, whose name ends in INFOV2 or INFOV1, pairs startSection with
		// endSection and passes a label such as Account, Cat or Bank as the argument. The record
		// aggregate inside each list names its own start and create methods with a null argument,
		// and all of these entries set inv false.
		aggs.put("ACCTINFOV2", new QXFaggregate("ACCTINFOV2", true, true, false, "startSection", "endSection", "Account"));
		// Most records start with initRecord; BANKTXV2 and MEMBANKTXV2 start with startBank and
		// startMemorized instead.
		aggs.put("ACCOUNTV2", new QXFaggregate("ACCOUNTV2", true, true, false, "initRecord", "createAccount", null));
		aggs.put("CATINFOV2", new QXFaggregate("CATINFOV2", true, true, false, "startSection", "endSection", "Cat"));
		aggs.put("CATEGORYV2", new QXFaggregate("CATEGORYV2", true, true, false, "initRecord", "createCategory", null));
		aggs.put("TAGINFOV2", new QXFaggregate("TAGINFOV2", true, true, false, "startSection", "endSection", "Tag"));
		aggs.put("TAGV2", new QXFaggregate("TAGV2", true, true, false, "initRecord", "createTag", null));
		aggs.put("BANKTXINFOV2", new QXFaggregate("BANKTXINFOV2", true, true, false, "startSection", "endSection", "Bank"));
		aggs.put("BANKTXV2", new QXFaggregate("BANKTXV2", true, true, false, "startBank", "createBank", null));
		aggs.put("FIBANKTXINFOV2",
				new QXFaggregate("FIBANKTXINFOV2", true, true, false, "startSection", "endSection", "FIBank"));
		aggs.put("FIBANKTXV2", new QXFaggregate("FIBANKTXV2", true, true, false, "initRecord", "createFIBank", null));
		aggs.put("SCHEDBANKTXINFOV2",
				new QXFaggregate("SCHEDBANKTXINFOV2", true, true, false, "startSection", "endSection", "Scheduled"));
		aggs.put("SCHEDBANKTXV2",
				new QXFaggregate("SCHEDBANKTXV2", true, true, false, "initRecord", "createSched", null));
		aggs.put("MEMBANKTXINFOV2",
				new QXFaggregate("MEMBANKTXINFOV2", true, true, false, "startSection", "endSection", "Memorized"));
		aggs.put("MEMBANKTXV2",
				new QXFaggregate("MEMBANKTXV2", true, true, false, "startMemorized", "createMemorized", null));
		aggs.put("PAYEEMAPINFOV1",
				new QXFaggregate("PAYEEMAPINFOV1", true, true, false, "startSection", "endSection", "Mapping"));
		aggs.put("PAYEEMAPV1", new QXFaggregate("PAYEEMAPV1", true, true, false, "initRecord", "createMapping", null));

		// SPLIT has its own initSplit and createSplit pair, separate from the record pairs above.
		aggs.put("SPLIT", new QXFaggregate("SPLIT", true, true, false, "initSplit", "createSplit", null));

		// find values etc:
		aggs.put("DETAIL", new QXFaggregate("DETAIL", true, true, true)); // or put in PRODUCT?

		aggs.put("TAXDETAIL", new QXFaggregate("TAXDETAIL", true, true, true)); // or put in PRODUCT? or...

		// The only detail aggregate that names start and end methods, and the only seven-argument
		// entry with inv true.
		aggs.put("SPLITDETAIL", new QXFaggregate("SPLITDETAIL", true, true, true, "initSplitDetail", "endSplitDetail", null)); // or put in PRODUCT? or...

		aggs.put("ONLINEDETAIL", new QXFaggregate("ONLINEDETAIL", true, true, true)); // or put in PRODUCT? or...
		aggs.put("SCHEDDETAIL", new QXFaggregate("SCHEDDETAIL", true, true, true)); // or put in PRODUCT? or...
		aggs.put("BALDETAIL", new QXFaggregate("BALDETAIL", true, true, true)); // or put in PRODUCT? or...
		aggs.put("MEMDETAIL", new QXFaggregate("MEMDETAIL", true, true, true)); // or put in PRODUCT? or...
		aggs.put("CFDETAIL", new QXFaggregate("CFDETAIL", true, true, true)); // or put in PRODUCT? or...
		aggs.put("BPDETAIL", new QXFaggregate("BPDETAIL", true, true, true)); // or put in PRODUCT? or...

		aggs.put("TAGINFO", new QXFaggregate("TAGINFO", true, true, true)); 
		aggs.put("TIME", new QXFaggregate("TIME", true, true, true));
		aggs.put("APP", new QXFaggregate("APP", true, true, true));
		aggs.put("FILE", new QXFaggregate("FILE", true, true, true));
		aggs.put("FORMAT", new QXFaggregate("FORMAT", true, true, true));
		aggs.put("NOTES", new QXFaggregate("NOTES", true, true, true));
		aggs.put("CMMTRQ", new QXFaggregate("CMMTRQ", true, true, true));

		// probably unimportant:
		aggs.put("SCHED", new QXFaggregate("SCHED", true, true, true));
		aggs.put("PAYEE", new QXFaggregate("PAYEE", true, true, true));
		aggs.put("CURRENCY", new QXFaggregate("CURRENCY", true, true, true));

		// Elements; "header" ones are flagged with true.

		// from QUICKENCLOUDV1 or DETAIL:
		elems.put("PRODUCT", new QXFelement("PRODUCT", String.class, true));
		elems.put("INSTALL", new QXFelement("INSTALL", String.class, true));
		elems.put("VERSION", new QXFelement("VERSION", String.class, true));
		elems.put("CURDEF", new QXFelement("CURDEF", String.class, true));
		elems.put("GUID", new QXFelement("GUID", String.class, true));
		elems.put("TIME", new QXFelement("TIME", String.class, true));
		// Of this group, AMOUNT is the one element that is neither a header nor a String.
		elems.put("AMOUNT", new QXFelement("AMOUNT", Double.class));

		// Identifier-style elements all take the QXFRecords.SID class as their type.
		elems.put("SID", new QXFelement("SID", QXFRecords.SID.class));
		elems.put("PARENTSID", new QXFelement("PARENTSID", QXFRecords.SID.class));
		elems.put("ACCTSID", new QXFelement("ACCTSID", QXFRecords.SID.class));
		elems.put("TAGSID", new QXFelement("TAGSID", QXFRecords.SID.class));
		elems.put("XFERSID", new QXFelement("XFERSID", QXFRecords.SID.class));
		elems.put("XFERTXSID", new QXFelement("XFERTXSID", QXFRecords.SID.class));
		elems.put("XFERSPLITSID", new QXFelement("XFERSPLITSID", QXFRecords.SID.class));
		elems.put("CATSID", new QXFelement("CATSID", QXFRecords.SID.class));

		elems.put("CUSTOM", new QXFelement("CUSTOM", String.class));
		elems.put("MEMO", new QXFelement("MEMO", String.class));
		elems.put("PAYEE", new QXFelement("PAYEE", String.class));
		elems.put("DESC", new QXFelement("DESC", String.class));
		elems.put("NAME", new QXFelement("NAME", String.class));
		elems.put("ADDR1", new QXFelement("ADDR1", String.class));
		elems.put("ADDR2", new QXFelement("ADDR2", String.class));
		elems.put("CITY", new QXFelement("CITY", String.class));
		elems.put("STATE", new QXFelement("STATE", String.class));
		elems.put("COUNTRY", new QXFelement("COUNTRY", String.class));
		elems.put("POSTALCODE", new QXFelement("POSTALCODE", String.class));
		elems.put("PHONE", new QXFelement("PHONE", String.class));
		elems.put("PAYACCT", new QXFelement("PAYACCT", String.class));

		elems.put("SRVRTID", new QXFelement("SRVRTID", String.class));
		elems.put("OFXMEMO", new QXFelement("OFXMEMO", String.class));
		// Repeats the OFXMEMO entry just above; the second put replaces the first with an
		// identical element.
		elems.put("OFXMEMO", new QXFelement("OFXMEMO", String.class));
		elems.put("CURRENCY", new QXFelement("CURRENCY", String.class));
		elems.put("OFXACCTNUM", new QXFelement("OFXACCTNUM", String.class));
		elems.put("DCUSERID", new QXFelement("DCUSERID", String.class));
		elems.put("WCUSERID", new QXFelement("WCUSERID", String.class));
		elems.put("PATTERN", new QXFelement("PATTERN", String.class));
		elems.put("RRULE", new QXFelement("RRULE", String.class));
		elems.put("OFXID", new QXFelement("OFXID", String.class));
		elems.put("OFXREF", new QXFelement("OFXREF", String.class));
		elems.put("OFXPAYEE", new QXFelement("OFXPAYEE", String.class));
		elems.put("OFXBANKID", new QXFelement("OFXBANKID", String.class));
		elems.put("CCACCTID", new QXFelement("CCACCTID", String.class));
		elems.put("OFXBROKERID", new QXFelement("OFXBROKERID", String.class));

		// These elements are typed Integer, including names such as HIDDEN, LOCKED and CHECKNUM;
		// only the type token is recorded.
		elems.put("PAYEELISTID", new QXFelement("PAYEELISTID", Integer.class));
		elems.put("SYSCAT", new QXFelement("SYSCAT", Integer.class));
		elems.put("TYPE", new QXFelement("TYPE", Integer.class));
		elems.put("TAX", new QXFelement("TAX", Integer.class));
		elems.put("ITEM", new QXFelement("ITEM", Integer.class));
		elems.put("SPEND", new QXFelement("SPEND", Integer.class));
		elems.put("NOEDIT", new QXFelement("NOEDIT", Integer.class));
		elems.put("STATUS", new QXFelement("STATUS", Integer.class));
		elems.put("BILLPAY", new QXFelement("BILLPAY", Integer.class));
		elems.put("ACCTTYPE", new QXFelement("ACCTTYPE", Integer.class));
		elems.put("OFXACCTTYPE", new QXFelement("OFXACCTTYPE", Integer.class));
		elems.put("CONNECT", new QXFelement("CONNECT", Integer.class));
		elems.put("HIDDEN", new QXFelement("HIDDEN", Integer.class));
		elems.put("EXP", new QXFelement("EXP", Integer.class));
		elems.put("INTENT", new QXFelement("INTENT", Integer.class));
		elems.put("CHECKNUM", new QXFelement("CHECKNUM", Integer.class));
		elems.put("LASTCHECK", new QXFelement("LASTCHECK", Integer.class));
		elems.put("LASTPRINTED", new QXFelement("LASTPRINTED", Integer.class));
		elems.put("ORDER", new QXFelement("ORDER", Integer.class));
		elems.put("IN", new QXFelement("IN", Integer.class));
		elems.put("OUT", new QXFelement("OUT", Integer.class));
		elems.put("TAXDEF", new QXFelement("TAXDEF", Integer.class));
		elems.put("USE", new QXFelement("USE", Integer.class));

		elems.put("VISIBLE", new QXFelement("VISIBLE", Integer.class));
		elems.put("REPORTVISIBLE", new QXFelement("REPORTVISIBLE", Integer.class));
		elems.put("PERCENT", new QXFelement("PERCENT", Integer.class));
		elems.put("LOCKED", new QXFelement("LOCKED", Integer.class));
		elems.put("MATCHED", new QXFelement("MATCHED", Integer.class));
		elems.put("CALENDAR", new QXFelement("CALENDAR", Integer.class));
		elems.put("NOAUTOCAT", new QXFelement("NOAUTOCAT", Integer.class));
		elems.put("NOREPLACE", new QXFelement("NOREPLACE", Integer.class));
		// As with OFXMEMO, this second NOAUTOCAT put leaves one identical entry under that key.
		elems.put("NOAUTOCAT", new QXFelement("NOAUTOCAT", Integer.class));
		elems.put("RULE", new QXFelement("RULE", Integer.class));
		elems.put("SIC", new QXFelement("SIC", Integer.class));
		elems.put("SOURCE", new QXFelement("SOURCE", Integer.class));
		elems.put("FIELD", new QXFelement("FIELD", Integer.class));
		elems.put("OFXNUM", new QXFelement("OFXNUM", Integer.class));
		elems.put("NUM", new QXFelement("NUM", Integer.class));
		elems.put("OFXBID", new QXFelement("OFXBID", Integer.class));
		elems.put("PMTPRCCODE", new QXFelement("PMTPRCCODE", Integer.class));
		elems.put("CCFIID", new QXFelement("CCFIID", Integer.class));
		elems.put("SESSION", new QXFelement("SESSION", Integer.class));
		elems.put("CHARSET", new QXFelement("CHARSET", Integer.class));
		elems.put("ENCODE", new QXFelement("ENCODE", Integer.class));

		// These balance and limit elements are typed Double, as AMOUNT is above.
		elems.put("BALANCE", new QXFelement("BALANCE", Double.class));
		elems.put("CLRBAL", new QXFelement("CLRBAL", Double.class));
		elems.put("OFXBAL", new QXFelement("OFXBAL", Double.class));
		elems.put("CREDITLIMIT", new QXFelement("CREDITLIMIT", Double.class));
		elems.put("ENDBAL", new QXFelement("ENDBAL", Double.class));

		elems.put("INTRATE", new QXFelement("INTRATE", Double.class));
		elems.put("LIMIT", new QXFelement("LIMIT", Double.class));

		// date elements:
		elems.put("DATE", new QXFelement("DATE", QTWriter.QDate.class));
		// Like DATE just above, these store the token QTWriter.QDate.class. QDate is a non-static
		// inner class of QTWriter, so building a value of it requires a QTWriter instance.
		elems.put("OFXDATE", new QXFelement("OFXDATE", QTWriter.QDate.class));
		elems.put("CLRDATE", new QXFelement("CLRDATE", QTWriter.QDate.class));
		elems.put("POST", new QXFelement("POST", QTWriter.QDate.class));
		elems.put("USER", new QXFelement("USER", QTWriter.QDate.class));
		elems.put("AVAIL", new QXFelement("AVAIL", QTWriter.QDate.class));
		elems.put("DTDUE", new QXFelement("DTDUE", QTWriter.QDate.class));
		elems.put("DTPMTPRC", new QXFelement("DTPMTPRC", QTWriter.QDate.class));
		elems.put("BALDATE", new QXFelement("BALDATE", QTWriter.QDate.class));
		elems.put("ENDDATE", new QXFelement("ENDDATE", QTWriter.QDate.class));
	}
}
