/*
 * Reads a QXF XML stream event by event with StAX and turns each leaf element into a typed value
 * in the shared element table elist. A static stack of maps follows the nesting of the aggregates
 * listed in agglist. When a listed aggregate starts or ends, the reader calls, by reflection, the
 * public method whose name its entry holds. Those handlers read elist, build records in the store
 * db and pass output to the QTWriter. Accounts, tags and memorized transactions are written as
 * they are read, while categories and bank transactions are written only when their section ends.
 * Most state is static, so the handlers share elist, db, qtw, status, the split list and the
 * counters with the running instance.
 */
package com.cybemex.conv;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import com.cybemex.conv.QXFKeywords.QXFaggregate;
import com.cybemex.conv.QXFKeywords.QXFelement;

/**
 * This class parses .QXF (Quicken Exchange Format) files, in XML format.
 * 
 */
public class QXFReader extends QTReader {
	/**
	 * Fixed-point formats: df2 always shows two decimals, so 1234.5 becomes "1234.50"; df4 and df6
	 * do the same with four and six places.
	 */
	static DecimalFormat df2 = new DecimalFormat("############0.00");  // Display to 2
	static DecimalFormat df4 = new DecimalFormat("############0.0000"); // Display to 4
	static DecimalFormat df6 = new DecimalFormat("############0.000000"); // Display to 6
	/**
	 * int2 pads to at least two digits, so 7 becomes "07"; int4 pads to at least four, so 7
	 * becomes "0007".
	 */
	static DecimalFormat int2 = new DecimalFormat("##00");
	static DecimalFormat int4 = new DecimalFormat("0000");

	/**
	 * Keeps the stream the superclass stored in idata; Convert builds the XML event reader on it.
	 */
	private final InputStream idata_f;
	/**
	 * Local name of the most recent start tag; an end tag equal to it marks a leaf element rather
	 * than an aggregate.
	 */
	String XMLtag;
	/**
	 * Text gathered since the last start tag; reset to empty at each start tag and handed to
	 * onElement when a leaf element closes.
	 */
	String XMLvalue = null;
	/**
	 * Trace output; stays null unless Convert finds its trace folder, and writeString then writes
	 * nothing.
	 */
	BufferedOutputStream odata = null;
	/**
	 * Shared with the static section and record handlers; assigned at the start of each Convert.
	 */
	private static QTStatusText status;
	/**
	 * Source of blanks for indenting trace lines, four per nesting level; Convert fills it with
	 * spaces.
	 */
	static char[] tabs = new char[80];
	static QXFReader staticthis;
	static boolean foundinvtrans;

	/**
	 * Loads the keyword tables into the static agglist and elist and creates a new record store,
	 * so each new reader replaces the tables and store used by an earlier one.
	 */
	public QXFReader(InputStream iidata, long filelength, String title) {
		super(iidata, filelength, title);
		idata_f = idata;
		QXFKeywords keywords = new QXFKeywords();
		agglist = keywords.aggs;
		elist = keywords.elems;
		staticthis = this;
		db = new QXFRecords();
	}

	/**
	 * When true, the start and end of each known aggregate are echoed to the console, indented two
	 * spaces per stack depth.
	 */
	static boolean printaggs = false;

	/**
	 * Main QXF Reader routine. Uses the Java XMLEventReader package to extract
	 * Quicken UXF records from the XML input.
	 * 
	 * @return true/false on completion.
	 */
	@Override
	public boolean Convert(QTWriter qtw, QTProgressUpdate pu, QTStatusText status) {
		// The writer and status sink go into static fields before parsing, because the
		// reflectively called handlers are static and read them from there.
		this.qtw = qtw;
		this.status = status;
		// The root map is pushed so that the first aggregate has an enclosing map to attach itself
		// to.
		TreeMap<String, Object> aggs = new TreeMap<String, Object>();
		aggregateStack.push(aggs);
		final boolean print = true;
		// Tracing is switched on in code, but the trace file is opened only when a fixed folder
		// exists; otherwise odata stays null and every writeString call does nothing.
		if (print) { // If we need to trace the output
			File test = new File("H:\\Jdoe\\Dvlp\\Java\\QXF2xxx\\testfiles");
			if (test.exists()) {
				try {
					odata = new BufferedOutputStream(new FileOutputStream(new File("H:\\Jdoe\\Dvlp\\Java\\QXF2xxx\\testfiles\\printed.xml")), 128);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				Arrays.fill(tabs, ' ');
			}
		}
		
		XMLEventReader eventReader = null;
		// First create a new XMLInputFactory
		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		// Setup a new eventReader
		inputFactory.setProperty("javax.xml.stream.isReplacingEntityReferences", false);
		// Entity references are reported rather than expanded, and external entities are not
		// loaded, so the parser does not fetch content the document points to.
		inputFactory.setProperty("javax.xml.stream.isSupportingExternalEntities", false);
		boolean readerror = false;	// set once the XML cannot be read
		try {
			// If the reader cannot be created, readerror stops the loop before any event is read,
			// and Convert returns its failure value.
			eventReader = inputFactory.createXMLEventReader(idata_f);
		} catch (XMLStreamException e) {
			e.printStackTrace();
			status.append("Cannot read the QXF file: " + e.getMessage() + "\n");
			readerror = true;
		}
		// level tracks nesting depth for trace indentation; stag holds a start-tag trace line
		// whose output waits until it is known whether the element is a leaf.
		int level = 0;
		String stag = null;
		irec = 0; // Initialize transaction counter
		itag = 0; // Initialize QXF tag counter
		// Read the XML document
		while (!readerror && eventReader.hasNext()) {
			XMLEvent event = null;
			try {
				event = eventReader.nextEvent();
			} catch (XMLStreamException e) {
				e.printStackTrace();
				status.append("Cannot read the QXF file: " + e.getMessage() + "\n");
				readerror = true;
			}
			// A read error leaves event null and ends the loop.
			if (event == null) continue;
			if (event.isStartElement()) {
				StartElement startElement = event.asStartElement();
				QName name = startElement.getName();
				XMLtag = name.getLocalPart();
				// A pending start-tag line is written only now, when another start tag follows it,
				// which shows that the earlier element encloses others.
				if ((stag != null) && print) writeString(stag);
				// Indents by four spaces per level, so a tag at level 2 gets eight spaces.
				stag = (new String(tabs,0,level*4)) + "<" + XMLtag + ">" + "\n";
				level++;
				// Called for every start tag; names missing from agglist, which include plain leaf
				// elements, return at once without touching the stack.
				startAggregate(XMLtag);
				XMLvalue = "";
				// Attributes are only echoed to the console; none of them reach elist.
				Iterator<Attribute> attributes = startElement.getAttributes();
				while (attributes.hasNext()) {
					Attribute attr = attributes.next();
					QName aname = attr.getName();
					String avalue = attr.getValue();
					System.out.println("Start Attribute name/value: " + aname + "/" + avalue);
				}
				if (event.isCharacters()) {
					Characters qe = (Characters) event;
					System.out.println("Start Element Text: " + qe.getData());
				}
			} 
			else if (event.isEndElement()) {
				// Progress is sizeread as a percentage of filelength, capped at 100: 250 bytes
				// read of 1000 gives 25. The multiply happens in long arithmetic before the cast
				// to int.
				if (pu != null)
					pu.setProgess((sizeread >= filelength) ? 100 : (int) ((sizeread * 100)/filelength));
				EndElement endElement = event.asEndElement();
				String XMLendtag = endElement.getName().getLocalPart();
				// An end tag equal to the last start tag closes a leaf: its text goes to onElement
				// and it is traced as one open-value-close line that takes the place of the
				// pending start-tag line. Otherwise it closes an aggregate, so any pending line is
				// flushed and endAggregate runs.
				if (XMLendtag.equals(XMLtag)) {
					if (print) writeString(new String(tabs,0,--level*4)+"<"+XMLtag+">" + XMLvalue + "</" + XMLtag +">\n");
					// Empty leaves are skipped, so the element's earlier value in elist stays in
					// place.
					if (XMLvalue.length() > 0)
						onElement(XMLtag,XMLvalue);
					// Counts the leaf's text toward the progress estimate.
					sizeread += XMLvalue.length();
				} else {
					if ((stag != null) && print) writeString(stag);
					String tag = XMLendtag;
					endAggregate(tag);
					if (print) writeString(new String(tabs,0,--level*4) + "</" + tag +">" + "\n");
				}
				// Estimates the bytes of both tags: for AMOUNT, 6*2+5 = 17, the length of
				// "<AMOUNT>" plus "</AMOUNT>".
				sizeread += (XMLendtag.length()*2 + 5);
				itag++;
				// Clearing stag keeps a start-tag line that is already represented from being
				// written again.
				stag = null;
			} else if (event.isCharacters()) {
				Characters qe = (Characters) event;
				// Text can arrive in several Characters events, so pieces are appended rather than
				// replaced; whitespace between aggregates also collects here and is dropped at the
				// next start tag.
				XMLvalue += qe.getData();
			}
			if (pu != null && itag % 100 == 0) { // Only every 100th QXF element
				pu.setProgess((sizeread >= filelength) ? 100 : (int) ((sizeread * 100)/filelength));
			}
		}
		// Closing flushes the 128-byte buffer so the trace holds every line written.
		if (print && odata != null) try {
			odata.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// itag counts end tags seen; trec counts the records the handlers passed to the writer or
		// the store.
		status.append("Total: Processed " + itag + " QXF elements, " + trec + " records written\n");
		status.setCaretPositionEnd();
		// Returns the first entry of the superclass's failure or success array, depending on
		// whether a read error occurred.
		return readerror ? badret[0] : goodret[0];
	}

	private void writeString(String string) {
		if (odata != null)
			try {
				// Converts the trace text with the platform default charset.
				odata.write(string.getBytes());
			} catch (IOException ste) {
				System.out.println("FileNotFoundExeception: " + ste.getMessage());
				ste.printStackTrace();
			}
	}

	/**
	 * Approximate bytes consumed, built from text lengths and tag-size estimates rather than the
	 * real stream position.
	 */
	long sizeread = 0;
	/**
	 * One map per open known aggregate, with the root pushed by Convert at the bottom; each map
	 * holds saved element values and the maps of nested aggregates, keyed by name.
	 */
	static final Stack<Map<String,Object>> aggregateStack = new Stack<Map<String,Object>>();
	/**
	 * Keyword tables loaded by the constructor: agglist maps aggregate tags to handler method
	 * names, and elist maps element tags to a target type and current value.
	 */
	static Hashtable<String, QXFaggregate> agglist;
	static Hashtable<String, QXFelement> elist;
	/**
	 * Routine to transfer the text element data into the matching data item in the 'elist' array.
	 * 
	 * @param xtag
	 * @param value
	 */
	public void onElement(String xtag, String value) {
		// Unknown tags are reported and ignored. Otherwise any previous value is saved into the
		// innermost open aggregate's map before the text is converted by the element's type:
		// String as is, Double and Integer through the superclass parsers, and dates from yyyymmdd
		// text. For dates, characters 0-3 are the year, 4-5 the month and 6-7 the day, passed to
		// QDate as month, day, year. A type not listed leaves value unchanged.
		QXFelement e = elist.get(xtag);
		if (e == null) System.out.println("Need to add element " + xtag); 
		else {
			if (e.value != null) aggregateStack.peek().put(e.name, e.value); // Save for later use during end aggregate
			// Convert our string data for the element to the data format required (class) you defined in QXFKeywords.elist;
			if (e.type == String.class) e.value = value;
			else if (e.type == Double.class) e.value = new Double(getDouble(value));
			else if (e.type == Integer.class) e.value = new Integer(getInt(value));
			else if (e.type == QTWriter.QDate.class) // Returned date is in yyyymmdd format 
				e.value = qtw.new QDate(getInt(value.substring(4, 6)), getInt(value.substring(6,8)), getInt(value.substring(0,4)));
			else if (e.type == QXFRecords.SID.class) {
				// Text of one character or none yields a null reference; longer text is turned
				// into a SID by the record store.
				if (value.length() > 1) e.value = db.makeSID(value); else e.value = null;
			}
		}
		rec++;
	}
	private static int rec = 0;

	/**
	 * Routine to handle start of a Quicken XML aggregate. For certain defined aggregates it dynamically
	 * calls a routine that does additional special processing for that record type.
	 * 
	 * @param xtag
	 */
	public void startAggregate(String xtag) {
		// Tags not in agglist return here, so no map is pushed for them.
		QXFaggregate agg = agglist.get(xtag);
		if (agg == null) return;
		// in marks the aggregate as open until endAggregate clears it.
		agg.in = true;
		if (agg.startmethod != null)
			try {
				// With an arg, the handler is looked up as a public method taking one String and
				// is called with that arg; otherwise a public no-argument method is called.
				// getMethod finds only public members, and for static handlers the this target is
				// ignored.
				if (agg.arg != null) {
					Class[] stringargs = new Class[1]; stringargs[0] = String.class;
					Method m = this.getClass().getMethod(agg.startmethod, stringargs);
					m.invoke(this, agg.arg);
				} else {
					Method m = this.getClass().getMethod(agg.startmethod);
					m.invoke(this);
				}
			} catch (SecurityException e) {
				// Each reflection failure is printed and parsing goes on; the aggregate's map is
				// still pushed below.
				e.printStackTrace();
			} catch (NoSuchMethodException e) { // No special static method defined for this aggregate
				System.out.println("Need to implement " + agg.startmethod);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		if (printaggs) {
			char[] tabs = new char[aggregateStack.size() * 2];
			Arrays.fill(tabs, ' ');
			System.out.println(new String(tabs) + agg.name + " {");
		}
		// A new map is attached to the enclosing map under the aggregate's name and then pushed,
		// so elements inside this aggregate save their old values into it. A repeated aggregate
		// name replaces the earlier child entry in the parent.
		TreeMap<String,Object> aggregate = new TreeMap<String,Object>();
		aggregateStack.peek().put(agg.name, aggregate); // Add to the enclosing aggregate
		aggregateStack.push(aggregate);
		rec ++;
	}

	/**
	 * Routine to handle end of a Quicken XML aggregate. For certain defined aggregates it dynamically
	 * calls a routine that does additional special processing for that record type.
	 * 
	 * @param xtag      The Quicken XML aggregate end tag
	 */
	public void endAggregate(String xtag) {
		QXFaggregate agg = agglist.get(xtag);
		if (agg == null) {
			System.out.println("Need to add aggregate " + xtag); 
		} else {
			// The end handler runs first, while elist still holds every value read inside the
			// aggregate.
			if (agg.endmethod != null) {
				try {
					if (agg.arg!=null) {
						Class[] stringargs = new Class[1]; stringargs[0] = String.class;
						Method m = this.getClass().getMethod(agg.endmethod, stringargs);
						m.invoke(this, agg.arg);
					} else {
						Method m = this.getClass().getMethod(agg.endmethod);
						m.invoke(this);
					}
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					System.out.println("Need to implement " + agg.endmethod);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
			agg.in = false;
		}
		// In restore mode, the values onElement saved in this aggregate's map are copied back into
		// elist before the map is popped. Values overwritten inside a nested aggregate therefore
		// return to what they were before it, but only after its end handler has used them. Keys
		// not found in elist, such as child map names, are skipped.
		if (inrestoremode) { // restore mode ?
			Map<String,Object> top = aggregateStack.peek();
			for (Map.Entry<String, Object> entry : top.entrySet()) {
				String ename = entry.getKey();
				QXFelement e = elist.get(ename);
				if (e != null) e.value = entry.getValue();
			}
		} 
		aggregateStack.pop();  // Dump the aggregate who's end we are processing
		if (printaggs) {
			char[] tabs = new char[aggregateStack.size() * 2];
			Arrays.fill(tabs, ' ');
			System.out.println(new String(tabs) + "}");
		}
		rec++;
	}

	static int accountID = 0;
	static int pass = 0;

	static final String memname = "^Memorized";

	/**
	 * Initialize the elist array at start of each record. The elist is an array of target data items,
	 * each of which is in a Quicken XML element within a larger aggregate. This array must be set to
	 * all null's at the start of each record to be used, and then each item's target variable is setup to
	 * the data read from the current record in the variable 'value'.
	 */
	public static void initRecord() {
		// Clears every element, header elements included, so a record sees only the values read
		// since its start.
		for (String key : elist.keySet()) 
			elist.get(key).value = null;
	}

	/**
	 * Set by initSplitDetail and cleared by endSplitDetail; while true, endAggregate restores
	 * saved element values.
	 */
	static boolean inrestoremode = false;

	/**
	 * Sets a flag so that, at the end of each aggregate, the element values saved in that
	 * aggregate are restored into the element array.
	 */
	public static void initSplitDetail() {
		inrestoremode = true;
	}
	/**
	 * Turns restore mode off again; aggregates closed after this leave elist as it is.
	 */
	public static void endSplitDetail() {
		inrestoremode = false;
	}

	static QTWriter qtw;
	static QXFRecords db;
	/**
	 * Routine to handle start of a QXF section, such as Bank or Cat.
	 * 
	 * @param xtag      The Quicken XML aggregate start tag
	 */
	public static void startSection(String xtag) {
		System.out.println("Starting Section "+ xtag);
		// Bank opens no writer section here, because endSection opens one for each account
		// instead.
		if (!xtag.equals("Bank")) qtw.startSection(xtag);
		if (xtag.equals("Memorized")) {
			status.append("Memorized Transactions\n");
		}
		// irec counts the records of the current section and is reported when the section ends.
		irec = 0; // Start with no records for this section
	}
	/**
	 * irec is per section, itag counts end tags across the document, and trec counts records
	 * across all sections.
	 */
	private static int irec, itag, trec;

	/**
	 * Routine to handle end of a QXF section, such as Bank or Cat.
	 * 
	 * @param xtag      The Quicken XML aggregate end tag
	 */
	public static void endSection(String xtag) {
		System.out.println("Ending Section "+ xtag);
		// Bank transactions are written only here, after all accounts and transactions are read.
		// For each account in db.accounts, every stored transaction whose account SID seq equals
		// the account key is written. Accounts with visible equal to 3 are skipped, as in
		// createAccount.
		if (xtag.equals("Bank")) {
			status.append("Read a total of "+ irec + " bank transactions for all accounts\n\n");
			for (Map.Entry<Integer, QXFRecords.Account> acct : db.accounts.entrySet()) {
				int wcount = 0;
				QXFRecords.Account acc = acct.getValue();
				if (acc.visible == 3) continue;
				Collection<QXFRecords.BankTransaction> allbankxactions = db.bankTransactions.values();
				for (QXFRecords.BankTransaction xtion : allbankxactions) {
					if (xtion.accountsid.seq == acct.getKey()) {
						// Start the account section before the account's own first transaction
						if (wcount == 0) {
							qtw.startAccount(acc.atype, acc.name, null, null, null, status);
							qtw.startSection(acc.atype);
						}
						String catname = "";
						QXFRecords.SID catsid = xtion.categorysid;
						// A split transaction gets no category of its own; its categories come
						// from the split lines written below.
						catname = (xtion.splits.size() > 0) ? "" : lookupCat(catsid); //Skip cat when splits
						String sstatus = "";
						// Status 2 is written as "C" and 5 as "R"; any other value leaves the
						// field blank. Case 5 comes last, so it needs no break.
						switch (xtion.status) {
						case 2: sstatus = "C"; break;
						case 5: sstatus = "R";
						}
						// The number is written only when positive, so a -1 left by a record with
						// neither NUM nor CHECKNUM becomes blank.
						qtw.writeBank(xtion.date, "NULL", xtion.payee, catname, 
								lookupTag(xtion.tagsid), sstatus, xtion.number > 0 ? ("" + xtion.number) : "", xtion.memo, xtion.amount);
						status.append(xtion.date.toString() + " " + (xtion.payee == null ? "(No Payee)" : xtion.payee) +" $" +
								df2.format(xtion.amount) + " with " + xtion.splits.size() + " splits\n");
						wcount++;
						if (xtion.splits.size() > 0) {
							for (QXFRecords.Split split : xtion.splits) {
								catname = lookupCat(split.categorysid);
								qtw.writeSplit(split.amount, catname, lookupTag(split.tagsid), split.memo);
							}
						}
						// Each transaction, with its splits, ends with its own end-of-record mark.
						qtw.writeEOR();
					}
				}
				status.append("Wrote " + wcount + " Transactions to account: " + acct.getValue().name +"\n\n");
				// Only accounts that got at least one transaction opened a section, so only those
				// close one.
				if (wcount > 0) qtw.endSection();
			}
			// Returns early and skips the generic count and endSection below, because the account
			// sections were closed in the loop.
			return;
		} 
		else if (xtag.equals("Cat")) {
			// Categories are written only when the Cat section ends. A subcategory takes its type
			// from its parent: type 1 gives "Income", 2 gives "Expense", and anything else an
			// empty string.
			for (Map.Entry<Integer, QXFRecords.Category> catt : db.categories.entrySet()) {
				QXFRecords.Category cat = catt.getValue();
				String name = cat.getName();
				int ctype = cat.type;
				if (cat.supercategorysid != null) {
					QXFRecords.Category supercat = db.categories.get(cat.supercategorysid.seq);
					ctype = supercat.type;
				}
				String typestr = "";
				if (ctype == 1) typestr = "Income";
				else if (ctype == 2) typestr = "Expense";
				status.append("Creating category " + name + ", tax " + cat.taxitem + "\n");
				qtw.writeCategory(name, typestr, cat.tax, "" + cat.taxitem, cat.description);
				irec ++; trec ++;
			}
		}
		// Reports the count for every section but Bank, including Cat, whose records are counted
		// in the loop above.
		status.append("Processed " + irec + " records of type " + xtag + '\n' + '\n');
		qtw.endSection();
	}


	/**
	 * Resolves a category SID to the text the writer needs. An account reference becomes its name
	 * in brackets, so an account named Savings gives "[Savings]", and a category gives its name
	 * from getName. A null SID, rtype 0, an unknown seq or an unknown rtype gives an empty string.
	 */
	private static String lookupCat(QXFRecords.SID catsid) {
		if (catsid == null || catsid.rtype == 0) return "";
		if (catsid.rtype == QXFRecords.ACCOUNT) {
			int acctseq = catsid.seq;
			QXFRecords.Account acct = db.accounts.get(acctseq);
			if (acct == null) return "";
			else {
				if (acct.name != null)
					return ("[" + acct.name + "]");
				else {
					System.out.println("Null name for category " + acctseq);
					return "";
				}
			}
		} else if (catsid.rtype == QXFRecords.CATEGORY) {
			int catseq = catsid.seq;
			QXFRecords.Category cat = db.categories.get(catseq);
			if (cat == null) return "";
			else {
				return cat.getName();
			}
		}
		System.out.println("Unknown type for category  " + catsid.rtype);
		return "";
	}

	/**
	 * Resolves a tag SID to the tag's name; a null SID, rtype 0, an unknown seq or a null name
	 * gives an empty string.
	 */
	private static String lookupTag(QXFRecords.SID tagsid) {
		if (tagsid == null || tagsid.rtype == 0) return "";
		QXFRecords.Tag tag = db.tags.get(tagsid.seq);
		if (tag == null) return "";
		else {
			if (tag.name != null)
				return (tag.name);
			else {
				System.out.println("Null name for Tag " + tagsid.seq);
				return "";
			}
		}
	}

	/**
	 * Routine to add statements for each account we need.
	 * 
	 */
	public static void createAccount() {
		// Defaults mark the fields the record did not supply: -1 for ints, NaN for amounts, null
		// for text, dates and references.
		String name = null;
		String desc = null;
		String notes = null;
		String currency = null;
		String dcuserid = null;
		String wcuserid = null;
		String ofxacctnum = null;
		String ofxbrokerid = null;
		String ccacctid = null;
		String ofxbankid = null;
		int billpay = -1;
		int use = -1;
		int intent = -1;
		int visible = -1;
		int reportvisible = -1;
		int connect = -1;
		int accttype = -1;
		int lastprinted = -1;
		int lastcheck = -1;
		int ofxaccttype = -1;
		int ofxbid = -1;
		int out = -1;
		int taxdef = -1;
		int ccfiid = -1;
		int in = -1;
		int order = -1;
		QXFRecords.SID sid = null;
		QTWriter.QDate baldate = null;
		QTWriter.QDate clrdate = null;
		QTWriter.QDate ofxdate = null;
		QTWriter.QDate enddate = null;
		double balance = Double.NaN;
		double ofxbal = Double.NaN;
		double clrbal = Double.NaN;
		double endbal = Double.NaN;
		double intrate = Double.NaN;
		double creditlimit = Double.NaN;
		// Parse the current account record
		for (String key : elist.keySet()) {
			QXFelement element = elist.get(key);
			// Header elements are skipped, so only the record's own elements are read.
			if (element.header) continue;
			Object value = element.value;
			if (value != null) {
				// Each key is matched to its local variable and cast to the type elist declares
				// for it, and keys not handled are reported on the console. The == tests compare
				// string references, not contents.
				if (key == "NAME") name = (String) elist.get("NAME").value;
				else if (key == "DESC") desc = (String) elist.get("DESC").value;
				else if (key == "NOTES") notes = (String) elist.get("NOTES").value;
				else if (key == "CURRENCY") currency = (String) elist.get("CURRENCY").value;
				else if (key == "SID") sid = (QXFRecords.SID) elist.get("SID").value;
				else if (key == "OUT") out = (Integer)  elist.get("OUT").value;
				else if (key == "IN") in = (Integer)  elist.get("IN").value;
				else if (key == "ORDER") order = (Integer)  elist.get("ORDER").value;
				else if (key == "BALDATE") baldate = (QTWriter.QDate) elist.get("BALDATE").value;
				else if (key == "CLRDATE") clrdate = (QTWriter.QDate) elist.get("CLRDATE").value;
				else if (key == "ENDDATE") enddate = (QTWriter.QDate) elist.get("ENDDATE").value;
				else if (key == "OFXDATE") ofxdate = (QTWriter.QDate) elist.get("OFXDATE").value;
				else if (key == "CLRBAL") clrbal = (Double)  elist.get("CLRBAL").value;
				else if (key == "ENDBAL") endbal = (Double)  elist.get("ENDBAL").value;
				else if (key == "BALANCE") balance = (Double)  elist.get("BALANCE").value;
				else if (key == "CREDITLIMIT") creditlimit = (Double)  elist.get("CREDITLIMIT").value;
				else if (key == "OFXBAL") ofxbal = (Double)  elist.get("OFXBAL").value;
				else if (key == "INTRATE") intrate = (Double)  elist.get("INTRATE").value;
				else if (key == "CONNECT")	connect = (Integer)  elist.get("CONNECT").value;
				else if (key == "BILLPAY") billpay = (Integer)  elist.get("BILLPAY").value;
				else if (key == "USE") use = (Integer)  elist.get("USE").value;
				else if (key == "INTENT") intent = (Integer)  elist.get("INTENT").value;
				else if (key == "VISIBLE") visible = (Integer)  elist.get("VISIBLE").value;
				else if (key == "REPORTVISIBLE") reportvisible = (Integer)  elist.get("REPORTVISIBLE").value;
				else if (key == "ACCTTYPE") accttype = (Integer)  elist.get("ACCTTYPE").value;
				else if (key == "LASTPRINTED") lastprinted = (Integer)  elist.get("LASTPRINTED").value;
				else if (key == "LASTCHECK") lastcheck = (Integer)  elist.get("LASTCHECK").value;
				else if (key == "TAXDEF") taxdef = (Integer)  elist.get("TAXDEF").value;
				else if (key == "DCUSERID") dcuserid = (String) elist.get("DCUSERID").value;
				else if (key == "WCUSERID") wcuserid = (String) elist.get("WCUSERID").value;
				else if (key == "OFXBROKERID") ofxbrokerid = (String) elist.get("OFXBROKERID").value;
				else if (key == "OFXACCTNUM") ofxacctnum = (String) elist.get("OFXACCTNUM").value;
				else if (key == "CCACCTID") ccacctid = (String) elist.get("CCACCTID").value;
				else if (key == "OFXBANKID") ofxbankid = (String) elist.get("OFXBANKID").value;
				else if (key == "OFXBID") ofxbid = (Integer)  elist.get("OFXBID").value;
				else if (key == "CCFIID") ccfiid = (Integer)  elist.get("CCFIID").value;
				else if (key == "OFXACCTTYPE") ofxaccttype = (Integer)  elist.get("OFXACCTTYPE").value;
				else System.out.println("Account is not using " + key + " (" + value.toString() + ")");
			}
		}
		String atype = null;
		// Maps the numeric account type to a name by a linear scan of db.accounttypes, falling
		// back to "Other" when none matches.
		for (QXFRecords.AccountType atyp : db.accounttypes) {
			if (accttype == atyp.type) {
				atype = atyp.name;
				break;
			}
		}
		if (atype == null) {
			atype = "Other";
			System.out.println("Need to add account type " + accttype);
		}
		// Only accounts with a positive type are stored, keyed by SID seq, and use and visible are
		// narrowed to bytes, so an absent -1 stays -1. Accounts with visible 3 are stored but
		// neither written nor counted, and endSection skips their transactions.
		if (accttype > 0) {
			db.accounts.put(sid.seq, db.makeAccount(name, desc, accttype, atype, creditlimit, (byte) use, (byte) visible));
			if (visible != 3) {
				// Any positive visible value is reported as visible; 0 or an absent -1 is reported
				// as hidden.
				status.append("Account " + name + ", type: " + atype + ", " + ((visible > 0) ? "visible" : "hidden") +"\n");
				qtw.writeAccount(name, atype, desc == null ? "" : desc, 
						Double.isNaN(creditlimit) ? "" : df2.format(creditlimit), creditlimit);
				irec ++; trec ++;
			}
		}
	}

	/**
	 * Routine to process QXF category records. The categories are collected here and
	 * written out at the end of the category section.
	 */
	public static void createCategory() {
		// Name and description default to empty strings and item to 0 here, unlike the -1 defaults
		// of the other fields.
		String name = "";
		String desc = "";
		int type = -1;
		int spend = -1;
		int tax = -1;
		int item = 0;
		int syscat = -1;
		int noedit = -1;
		int hidden = -1;
		QXFRecords.SID sid = null;
		QXFRecords.SID parentsid = null;
		double limit = Double.NaN;
		// Parse the current category record
		for (String key : elist.keySet()) {
			QXFelement element = elist.get(key);
			if (element.header) continue;
			Object value = element.value;
			if (value != null) {
				if (key == "NAME") name = (String) elist.get("NAME").value;
				else if (key == "DESC") desc = (String) elist.get("DESC").value;
				else if (key == "TYPE") type = (Integer)  elist.get("TYPE").value;
				else if (key == "SPEND") spend = (Integer)  elist.get("SPEND").value;
				else if (key == "TAX") tax = (Integer)  elist.get("TAX").value;
				else if (key == "ITEM") item = (Integer)  elist.get("ITEM").value;
				else if (key == "SYSCAT") syscat = (Integer)  elist.get("SYSCAT").value;
				else if (key == "NOEDIT") noedit = (Integer)  elist.get("NOEDIT").value;
				else if (key == "HIDDEN") hidden = (Integer)  elist.get("HIDDEN").value;
				else if (key == "SID") sid = (QXFRecords.SID) elist.get("SID").value;
				else if (key == "LIMIT") limit = (Double)  elist.get("LIMIT").value;
				else if (key == "PARENTSID") parentsid = (QXFRecords.SID) elist.get("PARENTSID").value;
				else System.out.println("Category is not using " + key);
			}
		}
		// Stores the category keyed by its SID seq, with a tax flag that is true only for a
		// positive TAX value; output waits for endSection("Cat").
		db.categories.put(sid.seq, db.makeCategory(name, type, tax > 0, item, desc, parentsid));
	}

	/**
	 * Routine to record a tag and write it out.
	 * 
	 */
	public static void createTag() {
		String name = null;
		String desc = null;
		QXFRecords.SID sid = null;
		int use = -1;
		int hidden = -1;
		for (String key : elist.keySet()) {
			QXFelement element = elist.get(key);
			if (element.header) continue;
			Object value = element.value;
			if (value != null) {
				if (key == "NAME") name = (String) elist.get("NAME").value;
				else if (key == "DESC") desc = (String) elist.get("DESC").value;
				else if (key == "USE") use = (Integer)  elist.get("USE").value;
				else if (key == "SID") sid = (QXFRecords.SID) elist.get("SID").value;
				else if (key == "HIDDEN") hidden = (Integer)  elist.get("HIDDEN").value;
				else System.out.println("Tag is not using " + key);
			}
		}
		// Unlike a category, a tag is written as soon as it is read, and it is stored so that
		// lookupTag can resolve tag SIDs in later transactions.
		status.append("Creating Tag " + name + (desc == null ? ""  : (",  description " + desc)) + '\n');
		db.tags.put(sid.seq, db.makeTag(name));
		qtw.writeTag(name, desc);
		irec ++; trec ++;
	}

	/**
	 * Split lines of the bank or memorized record being read; startBank and startMemorized give
	 * each record a new list, and createSplit appends to it.
	 */
	static ArrayList<QXFRecords.Split> splits;
	
	/**
	 * Routine to process a bank record when we see start of aggregate. Sets up
	 * default data, clears split list, etc.
	 * 
	 */
	public static void startBank() {
		// Starts the record from an all-null element table, then gives it a new split list.
		initRecord();
		splits = new ArrayList<QXFRecords.Split>();
	}

	/**
	 * Routine to process each bank record in a transaction section.
	 * Note that nearly all target data items in elist were set to null before this routine is called
	 */
	public static void createBank() {
		// Defaults work as in createAccount: -1, NaN or null for anything the record lacks.
		QTWriter.QDate date = null;
		QTWriter.QDate post = null;
		QTWriter.QDate user = null;
		QTWriter.QDate avail = null;
		QTWriter.QDate dtdue = null;
		QTWriter.QDate dtpmptprc = null;
		String payee = null;
		String memo = null;
		String custom = null;
		String OFXid = null;
		String OFXpayee = null;
		String desc = null;
		String name = null;
		String country = null;
		String ofxref = null;
		String addr1 = null;
		String addr2 = null;
		String city = null;
		String state = null;
		String postalcode = null;
		String phone = null;
		String srvrtid = null;
		String payacct = null;
		double amount = Double.NaN;
		int xstatus = -1;
		int source = -1;
		int type = -1;
		int exp = -1;
		int num = -1;
		int ofxnum = -1;
		int sic = -1;
		int pmtprccode = -1;
		int checknum = -1;
		int payeelistid = -1;
		int matched = -1;
		QXFRecords.SID sid = null;
		QXFRecords.SID acctsid = null;
		QXFRecords.SID catsid = null;
		QXFRecords.SID tagsid = null;
		QXFRecords.SID xfersid = null;
		QXFRecords.SID xfertxsid = null;
		QXFRecords.SID xfersplitsid= null;

		// Parse the current QXF bank record
		for (String key : elist.keySet()) {
			QXFelement element = elist.get(key);
			if (element.header) continue;
			Object value = element.value;
			if (value != null) {
				if (key == "DATE") date = (QTWriter.QDate) elist.get("DATE").value;
				else if (key == "MEMO") memo = (String) elist.get("MEMO").value;
				else if (key == "DESC") desc = (String) elist.get("DESC").value;
				else if (key == "NAME") name = (String) elist.get("NAME").value;
				else if (key == "PAYEE") payee = (String) elist.get("PAYEE").value;
				else if (key == "CUSTOM") custom = (String) elist.get("CUSTOM").value;
				else if (key == "NUM") num = (Integer) elist.get("NUM").value;
				else if (key == "CHECKNUM") checknum = (Integer) elist.get("CHECKNUM").value;
				else if (key == "PAYEELISTID") payeelistid = (Integer) elist.get("PAYEELISTID").value;
				else if (key == "AMOUNT") amount = (Double) elist.get("AMOUNT").value;
				else if (key == "STATUS") xstatus = (Integer) elist.get("STATUS").value;
				else if (key == "SID") sid = (QXFRecords.SID) elist.get("SID").value;
				else if (key == "SIC") sic = (Integer) elist.get("SIC").value;
				else if (key == "TAGSID") tagsid = (QXFRecords.SID) elist.get("TAGSID").value;
				else if (key == "CATSID") catsid = (QXFRecords.SID) elist.get("CATSID").value;
				else if (key == "XFERSID") xfersid = (QXFRecords.SID) elist.get("XFERSID").value;
				else if (key == "XFERTXSID") xfertxsid = (QXFRecords.SID) elist.get("XFERTXSID").value;
				else if (key == "ACCTSID") acctsid = (QXFRecords.SID) elist.get("ACCTSID").value;
				else if (key == "SOURCE") source = (Integer) elist.get("SOURCE").value;
				else if (key == "TYPE") type = (Integer)  elist.get("TYPE").value;
				else if (key == "OFXID") OFXid = (String) elist.get("OFXID").value;
				else if (key == "EXP") exp  = (Integer) elist.get("EXP").value;
				else if (key == "POST") post  = (QTWriter.QDate) elist.get("POST").value;
				else if (key == "USER") user  = (QTWriter.QDate) elist.get("USER").value;
				else if (key == "DTDUE") dtdue  = (QTWriter.QDate) elist.get("DTDUE").value;
				else if (key == "DTPMTPRC") dtpmptprc  = (QTWriter.QDate) elist.get("DTPMTPRC").value;
				else if (key == "AVAIL") avail  = (QTWriter.QDate) elist.get("AVAIL").value;
				else if (key == "OFXPAYEE") OFXpayee  = (String) elist.get("OFXPAYEE").value;
				else if (key == "OFXNUM") ofxnum = (Integer) elist.get("OFXNUM").value;
				else if (key == "MATCHED") matched = (Integer) elist.get("MATCHED").value;
				else if (key == "XFERSPLITSID") xfersplitsid = (QXFRecords.SID) elist.get("XFERSPLITSID").value;
				else if (key == "PMTPRCCODE") pmtprccode = (Integer) elist.get("PMTPRCCODE").value;
				else if (key == "PAYACCT") payacct = (String) elist.get("PAYACCT").value;
				else if (key == "ADDR1") addr1 = (String) elist.get("ADDR1").value;
				else if (key == "ADDR2") addr2 = (String) elist.get("ADDR2").value;
				else if (key == "CITY") city = (String) elist.get("CITY").value;
				else if (key == "STATE") state = (String) elist.get("STATE").value;
				else if (key == "COUNTRY") country = (String) elist.get("COUNTRY").value;
				else if (key == "POSTALCODE") postalcode = (String) elist.get("POSTALCODE").value;
				else if (key == "PHONE") phone = (String) elist.get("PHONE").value;
				else if (key == "SRVRTID") srvrtid = (String) elist.get("SRVRTID").value;
				else if (key == "OFXREF") ofxref = (String) elist.get("OFXREF").value;
				else System.out.println("Bank is not using " + key);
			}
		}
		// A transaction with splits carries no category, tag or transfer of its own. Otherwise a
		// transfer SID takes the place of the category, so lookupCat resolves the transfer target.
		// NUM falls back to CHECKNUM when absent.
		if (splits.size() > 0) { // Blank category when we have splits
			xfersid = null;
			tagsid = null;
			catsid = null;
		}
		if (xfersid != null) catsid = xfersid;
		if (num < 0) num = checknum;
		// Stored keyed by SID seq and written only at the end of the Bank section; a later record
		// with the same seq replaces this one.
		db.bankTransactions.put(sid.seq, db.makeBankTransaction(tagsid, catsid, acctsid, date, payee, memo, num, amount, (byte) xstatus, splits));
		irec ++; trec ++;
	}

	/**
	 * Clears the split's own fields, so a split doesn't take them from the split before it.
	 */
	public static void initSplit() {
		elist.get("CATSID").value = null;
		elist.get("XFERSID").value = null;
		elist.get("TAGSID").value = null;
		elist.get("DESC").value = null;
	}
	
	/**
	 * Routine that adds a split record to the split list of the current transaction.
	 */
	public static void createSplit() {
		// Only a SID whose rtype is SPLIT adds a line, and any other SID is ignored. A transfer
		// SID wins over the category SID, and DESC becomes the split's memo.
		QXFRecords.SID sid = (QXFRecords.SID) elist.get("SID").value;
		if (sid.rtype == QXFRecords.SPLIT) {
			QXFRecords.Split split = db.makeSplit((Double)elist.get("AMOUNT").value, 
					elist.get("XFERSID").value != null ? 
							(QXFRecords.SID) elist.get("XFERSID").value : (QXFRecords.SID) elist.get("CATSID").value, 
							(QXFRecords.SID) elist.get("TAGSID").value, (String) elist.get("DESC").value);
			splits.add(split);
		}
	}

	public static void createFIBank() {}

	public static void createSched() {}


	private static boolean inmem;
	
	/**
	 * Starts a memorized record the same way startBank does, and also sets inmem.
	 */
	public static void startMemorized() {
		initRecord();
		inmem = true;
		splits = new ArrayList<QXFRecords.Split>();
		
	}
	
	public static void createMemorized() {
		QTWriter.QDate date = null;
		String payee = null;
		String memo = null;
		String custom = null;
		String OFXid = null;
		String OFXpayee = null;
		String desc = null;
		String name = null;
		String country = null;
		String ofxref = null;
		String addr1 = null;
		String addr2 = null;
		String city = null;
		String state = null;
		String postalcode = null;
		String phone = null;
		String srvrtid = null;
		String payacct = null;
		double amount = Double.NaN;
		int locked = -1;
		int noautocat = -1;
		int percent = -1;
		int checknum = -1;
		int num = -1;
		// calendar alone defaults to 1 rather than -1.
		int calendar = 1;
		QXFRecords.SID sid = null;
		QXFRecords.SID acctsid = null;
		QXFRecords.SID catsid = null;
		QXFRecords.SID tagsid = null;
		QXFRecords.SID xfersid = null;
		QXFRecords.SID xfertxsid = null;
		QXFRecords.SID xfersplitsid= null;

		// Parse the current QXF memorized transaction record
		for (String key : elist.keySet()) {
			QXFelement element = elist.get(key);
			if (element.header) continue;
			Object value = element.value;
			if (value != null) {
				if (key == "PAYEE") payee = (String) elist.get("PAYEE").value;
				else if (key == "MEMO") memo = (String) elist.get("MEMO").value;
				else if (key == "DESC") desc = (String) elist.get("DESC").value;
				else if (key == "DATE") date = (QTWriter.QDate) elist.get("DATE").value;
				else if (key == "CUSTOM") custom = (String) elist.get("CUSTOM").value;
				else if (key == "AMOUNT") amount = (Double) elist.get("AMOUNT").value;
				else if (key == "SID") sid = (QXFRecords.SID) elist.get("SID").value;
				else if (key == "TAGSID") tagsid = (QXFRecords.SID) elist.get("TAGSID").value;
				else if (key == "CATSID") catsid = (QXFRecords.SID) elist.get("CATSID").value;
				else if (key == "XFERSID") xfersid = (QXFRecords.SID) elist.get("XFERSID").value;
				else if (key == "ACCTSID") acctsid = (QXFRecords.SID) elist.get("ACCTSID").value;
				else if (key == "LOCKED") locked = (Integer)  elist.get("LOCKED").value;
				else if (key == "PERCENT") percent = (Integer)  elist.get("PERCENT").value;
				else if (key == "CALENDAR") calendar = (Integer)  elist.get("CALENDAR").value;
				else if (key == "NOAUTOCAT") noautocat = (Integer)  elist.get("NOAUTOCAT").value;
				else System.out.println("Bank is not using " + key);
			}
		}
		// A transfer SID replaces the category, but a record with splits then loses its category,
		// tag and transfer alike.
		if (xfersid != null) catsid = xfersid;
		if (splits.size() > 0) { // Blank category when we have splits
			xfersid = null;
			tagsid = null;
			catsid = null;
		}
		if (xfersid != null && catsid == null) catsid = xfersid;
		// Unlike bank transactions, memorized ones are stored and written at once: "P" for an
		// amount of zero or less, "D" otherwise, then each split line and an end-of-record mark.
		db.memTransactions.put(sid.seq, db.makeMemorizedTransaction(tagsid, catsid, acctsid, payee, memo, amount, splits));		
		qtw.writeMemorized((amount <= 0.0 ) ? "P" : "D", payee, lookupCat(catsid), lookupTag(tagsid), df2.format(amount), memo, amount); 
		if (splits.size() > 0) {
			for (QXFRecords.Split split : splits) {
				qtw.writeSplit(split.amount, lookupCat(split.categorysid), lookupTag(split.tagsid), split.memo);
			}
		}
		// The status line says Payment only for amounts below zero and leaves the amount out when
		// it is NaN.
		status.append(((amount < 0.0) ? "Payment " : "Deposit ") + (payee == null ? "(No Payee)" : payee) + 
				(Double.isNaN(amount) ? "" : ((" $" + df2.format(amount)))) +" with " + splits.size() + " splits" + '\n');
		qtw.writeEOR();
		irec ++; trec ++;
	}
	
	public static void createMapping() {}
	
}
