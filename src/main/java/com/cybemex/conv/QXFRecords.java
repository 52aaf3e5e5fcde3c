/*
 * Holds the in-memory tables built during a conversion and the record types that fill them:
 * accounts, categories, tags, splits, and bank and memorized transactions. The record classes are
 * inner classes, so each instance belongs to one QXFRecords; the make methods create them on it,
 * and Category.getName reads the enclosing categories map. SID identifies a record by db, rtype,
 * subrtype, altseq and seq. It is parsed from, or formatted to, a 40-digit hex string, with
 * HexNumberFormat padding each field. The account-type list maps type names to numeric codes.
 */
package com.cybemex.conv;

import java.util.ArrayList;
import java.util.HashMap;

public class QXFRecords {

	// Record types, as the decimal value of the rtype field
	public static int ACCOUNT = 0x0001 ;
	public static int CATEGORY = 0x0002 ;
	public static int TAG = 0x0003 ;
	public static int BANK = 0x0004;
	public static int SPLIT = 0x0005;

	/**
	 * Further rtype values, written as decimal literals; they are the same kind of value as the
	 * hex constants above.
	 */
	public static int FIBANK = 6 ;
	public static int SCHBANK = 7 ;
	public static int PAYEEMAP = 9 ;
	public static int MEMBANK = 10 ;

	/**
	 * Each map is keyed by a record's sequence number, which is the seq of its SID; getName looks
	 * up a parent category here by that seq alone.
	 */
	HashMap<Integer, BankTransaction> bankTransactions ;
	HashMap<Integer, MemorizedTransaction> memTransactions ;
	HashMap<Integer, Category> categories;
	HashMap<Integer, Tag> tags;
	HashMap<Integer, Account> accounts;
	/**
	 * A list rather than a map, because both names and codes repeat; a search that stops at the
	 * first name match takes the earliest entry.
	 */
	ArrayList<AccountType> accounttypes;

	public QXFRecords() {
		bankTransactions = new HashMap<Integer, BankTransaction>(1000);
		memTransactions = new HashMap<Integer, MemorizedTransaction>(500);
		categories = new HashMap<Integer, Category>(200);
		tags = new HashMap<Integer, Tag>(100);
		accounts = new HashMap<Integer, Account> (100);
		accounttypes = new ArrayList<AccountType> ();

	
		/* accounttypes */
		accounttypes.add( new AccountType("System", 0));
		// Codes are hex literals, so 0x03E9 is 1001; Bank and Checking share it.
		accounttypes.add( new AccountType("Bank", 0x03E9));
		accounttypes.add( new AccountType("Checking", 0x03E9));
		accounttypes.add( new AccountType("Savings", 0x03EA));
		accounttypes.add( new AccountType("CCard", 0x07D0));
		// A second CCard entry; a first-match search by name returns 0x07D0 and never reaches this
		// one.
		accounttypes.add( new AccountType("CCard", 0x07D1));
		accounttypes.add( new AccountType("Cash", 0x0BB8));
		accounttypes.add( new AccountType("Other Asset", 0x0FA0));
		accounttypes.add( new AccountType("AccountsReceivable", 0x0FA1));
		accounttypes.add( new AccountType("AssetHouse", 0x0FA3));
		accounttypes.add( new AccountType("AssetCar", 0x0FA4));
		accounttypes.add( new AccountType("Asset", 0x0FA5));
		accounttypes.add( new AccountType("Estimate", 0x0FA6));
		accounttypes.add( new AccountType("Liability", 0x1388));
		accounttypes.add( new AccountType("AccountsPayable", 0x1389));
		accounttypes.add( new AccountType("Loan", 0x138A));
		accounttypes.add( new AccountType("Sales Tax", 0x138B));
		accounttypes.add( new AccountType("Invst", 0x1770));
		// Invst and Port share the code 0x1770.
		accounttypes.add( new AccountType("Port", 0x1770));
		accounttypes.add( new AccountType("401k403b", 0x1771));
		accounttypes.add( new AccountType("Any IRA", 0x1772));
		accounttypes.add( new AccountType("401kTax", 0x1774));
		accounttypes.add( new AccountType("529Plan", 0x1777));
		accounttypes.add( new AccountType("Traditional IRA", 0x1778));
		accounttypes.add( new AccountType("Roth IRA", 0x1779));
		accounttypes.add( new AccountType("Coverdell IRA", 0x177A));
		accounttypes.add( new AccountType("Keogh IRA", 0x177B));
		accounttypes.add( new AccountType("SEP IRA", 0x177C));
		accounttypes.add( new AccountType("Simple IRA", 0x177D));
		accounttypes.add( new AccountType("Mileage", 0x1B59));

		
	}

	public SID makeSID(String id) {
		return new SID(id);
	}

	public SID makeSID(int rtype, int seq) {
		return new SID(rtype, seq);
	}
	/**
	 * Needed because the record classes are non-static inner classes; outside code would otherwise
	 * have to write db.new Tag(...).
	 */
	public BankTransaction makeBankTransaction(SID tagsid, SID categorysid, SID accountsid, QTWriter.QDate date, String payee, String memo, int number,
																			double amount, byte status, ArrayList<Split> splits) {
		return new BankTransaction(tagsid, categorysid, accountsid, date, payee, memo, number, amount, status, splits);
	}
	public Account makeAccount(String name, String desc, int type, String atype, double creditlimit, byte use, byte visible) {
		return new Account(name, desc, type, atype, creditlimit, use, visible);
	}
	public Category makeCategory(String name, int type, boolean tax, int taxitem, String description, SID supercategorysid) {
		return new Category(name, type, tax, taxitem, description, supercategorysid);
	}
	public Tag makeTag(String name) {
			return new Tag(name);
	}
	public Split makeSplit(double amount, SID categorysid, SID tagsid, String memo) {
			return new Split(amount, categorysid, tagsid, memo);
	}

	public MemorizedTransaction makeMemorizedTransaction(SID tagsid, SID categorysid, SID accountsid,  String payee, String memo, double amount, ArrayList<Split> splits) {
			return new MemorizedTransaction(tagsid, categorysid, accountsid, payee, memo, amount, splits);
	}

	public class Tag {
		String name ;
		public Tag(String name) {
			this.name = name ;
		}
	}
	public class Category {
		boolean tax ;
		int taxitem ;
		String name;
		String description;
		int type ;
		SID supercategorysid;
		public Category(String name, int type, boolean tax, int taxitem, String description, SID supercategorysid) {
			this.type = type;
			this.tax = tax ;
			this.taxitem = taxitem ;
			this.name = name ;
			this.description = description;
			this.supercategorysid = supercategorysid;
		}
		/**
		 * Prefixes the parent's name, one level only: a parent "Auto" with child "Fuel" gives
		 * "Auto:Fuel". If there is no parent SID, the parent is not in the map, or either name is
		 * null, the category's own name is returned.
		 */
		public String getName() {
			String name = this.name ;
			if ( supercategorysid != null && name != null) {
				Category supercat = categories.get(Integer.valueOf(supercategorysid.seq));
				if (supercat != null) {
					if (supercat.name != null) {
						 name = supercat.name + ":" + name;
					}
				}
			} 
			if (name == null) {
				System.out.println("Null name for category " + description);
			}
			return ( name ) ;
		}
	}
	public class Split {
		double amount ;
		SID categorysid;
		SID tagsid;
		String memo;
		public Split(double amount, SID categorysid, SID tagsid, String memo) {
			this.amount = amount ;
			this.categorysid = categorysid ;
			this.tagsid = tagsid ;
			this.memo = memo;
		}
	}
	public class BankTransaction {
		SID tagsid;
		SID categorysid;
		SID accountsid;
		QTWriter.QDate date;
		String payee;
		String memo;
		int number ;
		double amount ;
		/**
		 * The list is stored as given, so adding to it later also changes this transaction.
		 */
		ArrayList<Split> splits ;
		byte status ;
			public BankTransaction(SID tagsid, SID categorysid, SID accountsid, QTWriter.QDate date, String payee, String memo, int number, double amount, byte status, ArrayList<Split>splits) {
				this.tagsid = tagsid ;
				this.categorysid = categorysid;
				this.accountsid = accountsid;
				this.date = date ;
				this.payee = payee ;
				this.memo = memo;
				this.number = number ;
				this.amount = amount;
				this.splits = splits;
				this.status = status;
			}
	}
	public class MemorizedTransaction {
		SID tagsid;
		SID categorysid;
		SID accountsid;
		String payee;
		String memo;
		double amount ;
		ArrayList<Split> splits ;
			public MemorizedTransaction(SID tagsid, SID categorysid, SID accountsid, String payee, String memo, double amount, ArrayList<Split>splits) {
				this.tagsid = tagsid ;
				this.categorysid = categorysid;
				this.accountsid = accountsid;
				this.payee = payee ;
				this.memo = memo;
				this.amount = amount;
				this.splits = splits;
			}
	}
	public class Account {
		String name ;
		String desc ;
		int type;
		double creditlimit ;
		byte visible ;
		byte use ;
		String atype ;
		public Account(String name, String desc, int type, String atype, double creditlimit, byte use, byte visible) {
			this.name = name;
			this.desc = desc ;
			this.type = type ;
			this.atype = atype;
			this.creditlimit = creditlimit ;
			this.use = use ;
			this.visible = visible ;
		}
	 }
	public class AccountType {
		int type ;
		String name ;
		public AccountType(String name, int type) {
			this.name = name ;
			this.type = type ;
		}
	}

	// Record identifier: db, rtype, subrtype, altseq and seq, written as 40 hex digits
public class SID {
	public short db = 0;
	public short rtype = 0 ;
	public int subrtype = 0;
	public int altseq = 0 ;
	public int seq = 0 ;
	HexNumberFormat dx4 ; 
	HexNumberFormat dx8 ; 
	HexNumberFormat dx16 ; 

	/**
	 * Expects exactly 40 characters, split as 4 + 4 + 8 + 8 + 16.
	 */
	public SID(String id) {
		dx4 = new HexNumberFormat(4);
		dx8 = new HexNumberFormat(8);
		dx16 = new HexNumberFormat(16);
		if (id.length() == 40) {
			try {
				// The first four characters are read as base-10 digits, so "0002" gives 2.
				db = (short) Integer.parseInt(id.substring(0, 4));
				// The "#" prefix makes Integer.decode read hex: "000A" gives rtype 10, and four
				// hex digits always fit in a short.
				rtype = (short) (int) Integer.decode("#" + id.substring(4, 8));
				subrtype = Integer.decode("#" + id.substring(8, 16));
				// Each part must fit in an int; "80000000" exceeds it, throws, and resets every
				// field.
				altseq = Integer.decode("#" + id.substring(16, 24));
				// The last 16 hex digits must still fit in an int, so "000000000000001B" gives 27.
				seq = Integer.decode("#" + id.substring(24));
		
			} catch (NumberFormatException e) {
				System.out.println("SID Conversion error with " + id);
				rtype = 0 ;
				db = 0 ;
				// On any parse failure every field is left at zero.
				subrtype = altseq = seq = 0 ;
			}
			
		} else {
			// With a wrong length nothing is parsed, and every field keeps its initial 0.
			System.out.println("SID is wrong length " + id + " (" + id.length() + ")");
		}
	}

	// public constructor for making new ones 
	public SID(int rtype, int seq) {
		dx4 = new HexNumberFormat(4);
		dx8 = new HexNumberFormat(8);
		dx16 = new HexNumberFormat(16);
		// New identifiers get db 2, with subrtype and altseq left at 0.
		this.db = 2 ;
		this.rtype = (short) rtype;
		this.seq = seq;
	 }

	public String toString() {
		// Decimal fields joined by colons, such as "2:1:0:0:27".
		return db + ":" + rtype + ":" + subrtype + ":" + altseq + ":" + seq ;
	}

	/**
	 * Takes an SID rather than an Object, so collections, which call equals(Object), still compare
	 * by identity.
	 */
	public boolean equals(SID sid) {
		if ( sid.db == db && sid.subrtype == subrtype && sid.rtype == rtype && sid.seq == seq && sid.altseq == altseq ) {
			return ( true ) ;
		} else {
			return ( false ) ;
		}
	}
	/**
	 * The lower-case name makes this a separate method from Object.hashCode; rtype 2 with seq 15
	 * gives 200015.
	 */
	public int hashcode() {
		return ( (rtype * 100000) + seq) ;
	}
	/**
	 * Widths 4, 4, 8, 8 and 16 add up to the 40 digits the string constructor expects: makeSID(1,
	 * 27) gives "0002" + "0001" + "00000000" + "00000000" + "000000000000001B".
	 */
	public String toQXF() {
			return dx4.format(db) 
			+ dx4.format(rtype) 
			+ dx8.format(subrtype) 
			+ dx8.format(altseq) 
			+ dx16.format(seq);
	}

}

/**
 * Formats whole numbers as upper-case hex, left-padded with zeros to numDigits; longer values are
 * written in full.
 */
public class HexNumberFormat extends java.text.NumberFormat{

    public static final int BYTE = 0x02;  //hex digits per byte (binary)
    public static final int WORD = 0x04;  //hex digits per word (binary)
    public static final int DWORD = 0x08; //hex digits per dword (binary)
    public static final int QWORD = 0x10; //hex digits per qword (binary)

    /**
     * Defaults to 8 digits when no width is given.
     */
    private int numDigits = DWORD;

    public HexNumberFormat(){
        this(DWORD);
    }

    public HexNumberFormat(int digits){
        this.numDigits = digits;
    }

    public final int getNumberOfDigits(){
        return numDigits;
    }

    public void setNumberOfDigits(int digits){
        this.numDigits = digits;
    }

    public StringBuffer format(double number, StringBuffer toAppendTo, java.text.FieldPosition pos){
        // The fraction is dropped by the cast to long, so 26.9 formats like 26.
        return format((long)number, toAppendTo, pos);
    }

    public StringBuffer format(long number, StringBuffer toAppendTo, java.text.FieldPosition pos){
        // A negative number comes out as its 64-bit two's complement, so -1 gives sixteen F
        // digits, wider than a 4-digit field.
        String hString = Long.toHexString(number).toUpperCase();
        int ipad = this.numDigits - hString.length();
        ipad = (ipad > 0)? ipad: 0;
        StringBuffer sbuf = new StringBuffer("");
        for(int i = 0; i < ipad; i++) {
			// The int 0 is appended as the character "0": with 4 digits, "1B" gets two zeros and
			// becomes "001B".
			sbuf.append(0)  ;
		}
        sbuf.append(hString);
        return sbuf;
    }

    public Number parse(String source, java.text.ParsePosition parsePosition){
        return null;
    }

}

}
