/*
 * Builds two lookup tables of OFX tag names. aggs maps aggregate names to OFXaggregate records,
 * and elems maps leaf element names to OFXelement records giving the Java type of their values
 * (String, Double or QTWriter.QDate). Each aggregate carries bank, cc and inv flags for the
 * statement kinds it belongs to. Some also name a start method, an end method and an argument
 * string, for example InitAccount, CreateAccount and "Bank" for BANKACCTFROM. Both tables are
 * filled once in the constructor. Because put replaces, a name listed twice keeps its later entry.
 */
package com.cybemex.conv;

import java.util.Comparator;
import java.util.Hashtable;

/*
 * Aggregates and elements recognised in OFX files.
 */
public class OFXKeywords {

	/**
	 * Keys are the upper-case names as listed, and Hashtable lookup is case-sensitive, so callers
	 * must match that case.
	 */
	public Hashtable <String,OFXaggregate>aggs = new Hashtable<String,OFXaggregate>();
	public Hashtable <String,OFXelement> elems = new Hashtable<String,OFXelement>();

	/**
	 * Orders aggregates by name ignoring case, both as Comparable and as Comparator. A
	 * non-OFXaggregate argument throws ClassCastException from the cast.
	 */
	public class OFXaggregate implements Comparable <Object>,Comparator <Object> {
		String 	name;
		/**
		 * startmethod, endmethod and arg stay null for aggregates built with the short
		 * constructor.
		 */
		String  startmethod;
		String  endmethod;
		String  arg;
		/**
		 * Each flag marks whether the aggregate occurs in investment, bank or credit-card
		 * statements.
		 */
		boolean inv;
		boolean bank;
		boolean cc;
		boolean in;	// True if we are in this aggregate or a sub aggregate within


		/**
		 * Leaves startmethod, endmethod and arg null, for aggregates that only group other tags.
		 */
		private OFXaggregate (String name, boolean bank, boolean cc, boolean inv) {
			this (name,bank,cc,inv,null,null,null);
		}

		private OFXaggregate (String name, boolean bank, boolean cc, boolean inv, String startmethod, String endmethod, String arg) {
			this.name  			= name;
			this.bank 			= bank;
			this.cc   			= cc;
			this.inv  			= inv;
			this.endmethod 		= endmethod;
			this.startmethod 	= startmethod;
			this.arg			= arg;
			this.in   			= false;
		}

		@Override
		public int compareTo (Object other) {
			// For example, "stmtrs" against "STMTRS" gives 0.
			return name.compareToIgnoreCase(((OFXaggregate)other).name);
		}

		@Override
		public int compare (Object first, Object second) {
			return ((OFXaggregate)first).name.compareToIgnoreCase(((OFXaggregate)second).name);
		}
	}

	public class OFXelement {
		String name;
		/**
		 * value starts null and is not set in this class.
		 */
		Class  type;
		Object value;

		public OFXelement(String name, Class type) {
			this.name = name;
			this.type = type;
		}
	}

	public OFXKeywords () {
		// Special cases. No methods associated with them, so no endmethod, startmethod.

		aggs.put ("FI",new OFXaggregate("FI",true,true,true));
		// All three flags are true, so these envelope aggregates match every statement kind.
		aggs.put("OFX",new OFXaggregate("OFX",true,true,true));

		aggs.put ("SIGNONMSGSRSV1",new OFXaggregate("SIGNONMSGSRSV1",true,true,true));

		aggs.put ("SONRS",new OFXaggregate("SONRS",true,true,true));
		aggs.put ("STATUS",new OFXaggregate("STATUS",true,true,true));

		elems.put ("SEVERITY",new OFXelement("SEVERITY",String.class));
		elems.put ("LANGUAGE",new OFXelement("LANGUAGE",String.class));
		elems.put ("CODE",new OFXelement("CODE",String.class));
		elems.put ("FID",new OFXelement("FID",String.class));
		elems.put ("FITID",new OFXelement("FITID",String.class));
		elems.put ("INTU.BID",new OFXelement("INTU.BID",String.class));
		elems.put ("INTU.USERID",new OFXelement("INTU.USERID",String.class));
		elems.put ("ORG",new OFXelement("ORG",String.class));
		elems.put ("TRNUID",new OFXelement("TRNUID",String.class));
		elems.put ("CURDEF",new OFXelement("CURDEF",String.class));

		elems.put ("BROKERID",new OFXelement("BROKERID",String.class));

		elems.put ("ACCTID",new OFXelement("ACCTID",String.class));

		// Date elements are typed as QTWriter.QDate, amounts as Double, and everything else as
		// String.
		elems.put ("DTSTART",new OFXelement("DTSTART",QTWriter.QDate.class));
		elems.put ("DTEND",new OFXelement("DTEND",QTWriter.QDate.class));

		elems.put ("DTSERVER",new OFXelement("DTSERVER",QTWriter.QDate.class));
		elems.put ("NAME",new OFXelement("NAME",String.class));
		elems.put ("DTPOSTED",new OFXelement("DTPOSTED",QTWriter.QDate.class));

		/*
		 * BANK STUFF (sort of)
		 */
		aggs.put ("BANKMSGSRSV1",new OFXaggregate("BANKMSGSRSV1",true,false,false));
		// Flagged for credit cards only, while BANKMSGSRSV1 is flagged for banks only.
		aggs.put ("CREDITCARDMSGSRSV1",new OFXaggregate("CREDITCARDMSGSRSV1",false,true,false));
		aggs.put ("STMTTRNRS",new OFXaggregate("STMTTRNRS",true,true,false));

		aggs.put ("STMTRS",new OFXaggregate("STMTRS",true,true,false));

		// The trailing strings fill startmethod, endmethod and arg in that order. "Bank" matches a
		// section type that CSVWriter.startSection accepts.
		aggs.put ("BANKACCTFROM",new OFXaggregate("BANKACCTFROM",true,false,false,    "InitAccount","CreateAccount","Bank"));
		aggs.put ("BANKACCTTO",new OFXaggregate("BANKACCTTO",true,false,false));
		aggs.put ("XFERINFO",new OFXaggregate("XFERINFO",true,true,false));
		aggs.put ("BANKACCTINFO",new OFXaggregate("BANKACCTINFO",true,false,false));

		aggs.put ("LEDGERBAL",new OFXaggregate("LEDGERBAL",true,true,false));
		aggs.put ("AVAILBAL",new OFXaggregate("AVAILBAL",true,true,false));
		// A later BALLIST put in the investment block replaces this entry, so the stored flags are
		// true for all three kinds.
		aggs.put ("BALLIST",new OFXaggregate("BALLIST",true,true,false));

		// The "CCard" argument matches the CCard section type in CSVWriter.startSection.
		aggs.put ("CCACCTFROM",new OFXaggregate("CCACCTFROM",false,true,false,    	"InitAccount","CreateAccount","CCard"));
		aggs.put ("CCACCTTO",new OFXaggregate("CCACCTTO",false,true,false));
		aggs.put ("CCSTMTRS",new OFXaggregate("CCSTMTRS",false,true,false));

		// A bank transaction uses InitBanktrans/CreateBankTransaction, which takes the "Bank" argument.
		aggs.put ("STMTTRN",new OFXaggregate("STMTTRN",true,true,false, 			"InitBanktrans","CreateBankTransaction","Bank"));

		aggs.put ("PAYEE",new OFXaggregate("PAYEE",true,true,false));
		aggs.put ("STMTENDRS",new OFXaggregate("STMTENDRS",true,true,false));

		aggs.put ("BANKTRANLIST",new OFXaggregate("BANKTRANLIST",true,true,false));

		elems.put ("BANKID",new OFXelement("BANKID",String.class));
		elems.put ("ACCTTYPE",new OFXelement("ACCTTYPE",String.class));
		elems.put ("CHECKNUM",new OFXelement("CHECKNUM",String.class));
		elems.put ("REFNUM",new OFXelement("REFNUM",String.class));
		elems.put ("TRNTYPE",new OFXelement("TRNTYPE",String.class));
		elems.put ("BALAMT",new OFXelement("BALAMT",Double.class));
		// TRNAMT and TRNTYPE are put again in the investment block with the same types, so the
		// later entries replace these.
		elems.put ("TRNAMT",new OFXelement("TRNAMT",Double.class));
		elems.put ("PAYEEID",new OFXelement("PAYEEID",String.class));

		elems.put ("SRVRTID",new OFXelement("SRVRTID",String.class));

		elems.put ("DTUSER",new OFXelement("DTUSER",QTWriter.QDate.class));
		elems.put ("DTAVAIL",new OFXelement("DTAVAIL",QTWriter.QDate.class));

		/*
		 * Investments
		 */
		aggs.put ("INVSTMTMSGSRSV1",new OFXaggregate("INVSTMTMSGSRSV1",false,false,true));
		aggs.put ("INVSTMTTRNRS",new OFXaggregate("INVSTMTTRNRS",false,false,true));
		// "Invst" matches the investment section header in CSVWriter.startSection.
		aggs.put ("INVACCTFROM",new OFXaggregate("INVACCTFROM",false,false,true,	"InitAccount","CreateAccount","Invst"));
		aggs.put ("INVSTMTRS",new OFXaggregate("INVSTMTRS",false,false,true));

		/* Investment transaction aggregates */
		aggs.put ("INVTRANLIST",new OFXaggregate("INVTRANLIST",false,false,true));
		// A cash transaction inside an investment statement takes the "Cash" argument, not an
		// investment action.
		aggs.put ("INVBANKTRAN",new OFXaggregate("INVBANKTRAN",false,false,true,	"InitInvtrans","CreateInvTransaction","Cash"));
		// All five BUY aggregates share the "Buy" argument, and all five SELL aggregates below
		// share "Sell", so the security kind does not change the action passed on.
		aggs.put ("BUYSTOCK",new OFXaggregate("BUYSTOCK",false,false,true,		    "InitInvtrans","CreateInvTransaction","Buy"));	
		aggs.put ("BUYMF",new OFXaggregate("BUYMF",false,false,true,				"InitInvtrans","CreateInvTransaction","Buy"));	
		aggs.put ("BUYOPT",new OFXaggregate("BUYOPT",false,false,true,				"InitInvtrans","CreateInvTransaction","Buy"));	
		aggs.put ("BUYDEBT",new OFXaggregate("BUYDEBT",false,false,true,			"InitInvtrans","CreateInvTransaction","Buy"));
		aggs.put ("BUYOTHER",new OFXaggregate("BUYOTHER",false,false,true,		    "InitInvtrans","CreateInvTransaction","Buy"));	

		aggs.put ("INCOME",new OFXaggregate("INCOME",false,false,true, 			"InitInvtrans","CreateInvTransaction","Inc"));
		aggs.put ("SELLSTOCK",new OFXaggregate("SELLSTOCK",false,false,true,  	    "InitInvtrans","CreateInvTransaction","Sell"));
		aggs.put ("SELLMF",new OFXaggregate("SELLMF",false,false,true,				"InitInvtrans","CreateInvTransaction","Sell"));
		aggs.put ("SELLOPT",new OFXaggregate("SELLOPT",false,false,true,			"InitInvtrans","CreateInvTransaction","Sell"));
		aggs.put ("SELLDEBT",new OFXaggregate("SELLDEBT",false,false,true, 		"InitInvtrans","CreateInvTransaction","Sell"));
		aggs.put ("SELLOTHER",new OFXaggregate("SELLOTHER",false,false,true,	    "InitInvtrans","CreateInvTransaction","Sell"));

		// INVBUY and INVSELL have no methods; the BUY and SELL aggregates that contain them carry
		// the methods.
		aggs.put ("INVBUY",new OFXaggregate("INVBUY",false,false,true));
		aggs.put ("INVSELL",new OFXaggregate("INVSELL",false,false,true));
		aggs.put ("INVPOS",new OFXaggregate("INVPOS",false,false,true));
		aggs.put ("INVPOSLIST",new OFXaggregate("INVPOSLIST",false,false,true));
		aggs.put ("POSMF",new OFXaggregate("POSMF",false,false,true));
		aggs.put ("INVTRAN",new OFXaggregate("INVTRAN",false,false,true));
		aggs.put ("BALLIST",new OFXaggregate("BALLIST",true,true,true));
		aggs.put ("BAL",new OFXaggregate("BAL",false,false,true));

		aggs.put ("INVBAL",new OFXaggregate("INVBAL",false,false,true));
		aggs.put ("INVACCTINFO",new OFXaggregate("INVACCTINFO",false,false,true));
		aggs.put ("POSSTOCK",new OFXaggregate("POSSTOCK",false,false,true));
		aggs.put ("CLOSUREOPT",new OFXaggregate("CLOSUREOPT",false,false,true)); // (option closed)

		/*
		 * Banky Investment transactions
		 */
		aggs.put ("JRNLFUND",new OFXaggregate("JRNLFUND",false,false,true));
		aggs.put ("JRNLSEC",new OFXaggregate("JRNLSEC",false,false,true));
		// Each of these aggregates passes its own action string as arg to InitInvtrans and
		// CreateInvTransaction.
		aggs.put ("MARGININTEREST",new OFXaggregate("MARGININTEREST",false,false,true,	"InitInvtrans","CreateInvTransaction","MargInt"));
		aggs.put ("REINVEST",new OFXaggregate("REINVEST",false,false,true,	    "InitInvtrans","CreateInvTransaction","Reinv"));
		aggs.put ("RETOFCAP",new OFXaggregate("RETOFCAP",false,false,true,			"InitInvtrans","CreateInvTransaction","RtrnCap"));
		aggs.put ("SPLIT",new OFXaggregate("SPLIT",false,false,true,				"InitInvtrans","CreateInvTransaction","StkSplit"));
		aggs.put ("TRANSFER",new OFXaggregate("TRANSFER",false,false,true, 		"InitInvtrans","CreateInvTransaction","Shrs"));
		aggs.put ("INVEXPENSE",new OFXaggregate("INVEXPENSE",false,false,true, 		"InitInvtrans","CreateInvTransaction","MiscExp"));		
		
		/*
		 * Investment stuff
		 */
		elems.put ("HELDINACCT",new OFXelement("HELDINACCT",String.class));
		elems.put ("POSTYPE",new OFXelement("POSTYPE",String.class));
		elems.put ("MEMO",new OFXelement("MEMO",String.class));
		elems.put ("INCOMETYPE",new OFXelement("INCOMETYPE",String.class));
		elems.put ("TFERACTION",new OFXelement("TFERACTION",String.class));

		elems.put ("DTPRICEASOF",new OFXelement("DTPRICEASOF",QTWriter.QDate.class));
		elems.put ("DTASOF",new OFXelement("DTASOF",QTWriter.QDate.class));
		elems.put ("DTTRADE",new OFXelement("DTTRADE",QTWriter.QDate.class));
		elems.put ("DTSETTLE",new OFXelement("DTSETTLE",QTWriter.QDate.class));

		elems.put ("TRNTYPE",new OFXelement("TRNTYPE",String.class));
		elems.put ("DESC",new OFXelement("DESC",String.class));
		elems.put ("BALTYPE",new OFXelement("BALTYPE",String.class));
		elems.put ("BUYTYPE",new OFXelement("BUYTYPE",String.class));
		elems.put ("SELLTYPE",new OFXelement("SELLTYPE",String.class));
		elems.put ("SUBACCTSEC",new OFXelement("SUBACCTSEC",String.class));
		// DESC was already put above; this identical entry replaces it.
		elems.put ("DESC",new OFXelement("DESC",String.class));
		elems.put ("SUBACCTFUND",new OFXelement("SUBACCTFUND",String.class));

		elems.put ("COMMISSION",new OFXelement("COMMISSION",Double.class));
		elems.put ("FEES",new OFXelement("FEES",Double.class));
		elems.put ("TOTAL",new OFXelement("TOTAL",Double.class));
		elems.put ("UNITS",new OFXelement("UNITS",Double.class));
		elems.put ("UNITPRICE",new OFXelement("UNITPRICE",Double.class));
		elems.put ("MKTVAL",new OFXelement("MKTVAL",Double.class));
		elems.put ("VALUE",new OFXelement("VALUE",Double.class));
		elems.put ("TRNAMT",new OFXelement("TRNAMT",Double.class));

		elems.put ("AVAILCASH",new OFXelement("AVAILCASH",Double.class));
		elems.put ("MARGINBALANCE",new OFXelement("MARGINBALANCE",Double.class));
		elems.put ("SHORTBALANCE",new OFXelement("SHORTBALANCE",Double.class));

		elems.put ("BUYPOWER",new OFXelement("BUYPOWER",Double.class));

		aggs.put ("SECLISTMSGSRSV1",new OFXaggregate("SECLISTMSGSRSV1",false,false,true));
		// The security list has start and end methods but a null argument.
		aggs.put ("SECLIST",new OFXaggregate("SECLIST",false,false,true,			"StartSecurityList","EndSecurityList",null));
		aggs.put ("SECID",new OFXaggregate("SECID",false,false,true));
		aggs.put ("SECINFO",new OFXaggregate("SECINFO",false,false,true));
		// The argument is the security type string, one per INFO aggregate, such as "Mutual Fund"
		// for MFINFO.
		aggs.put ("STOCKINFO",new OFXaggregate("STOCKINFO",false,false,true,		"InitSecurity","CreateSecurity","Stock"));
		aggs.put ("MFINFO",new OFXaggregate("MFINFO",false,false,true,			    "InitSecurity","CreateSecurity","Mutual Fund"));
		aggs.put ("OTHERINFO",new OFXaggregate("OTHERINFO",false,false,true, 		"InitSecurity","CreateSecurity","Other"));
		aggs.put ("OPTINFO",new OFXaggregate("OPTINFO",false,false,true,			"InitSecurity","CreateSecurity","Option"));
		aggs.put ("DEBTINFO",new OFXaggregate("DEBTINFO",false,false,true,			"InitSecurity","CreateSecurity","Bond"));

		elems.put ("TICKER",new OFXelement("TICKER",String.class));
		elems.put ("SECNAME",new OFXelement("SECNAME",String.class));
		elems.put ("UNIQUEID",new OFXelement("UNIQUEID",String.class));
		elems.put ("UNIQUEIDTYPE",new OFXelement("UNIQUEIDTYPE",String.class));

	}
}
