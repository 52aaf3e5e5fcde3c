package com.cybemex.conv;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * Reads QIF text one line at a time. The first character of a line is the field code and the rest
 * is its value, a "^" line ends a record, and "!" lines switch between sections and lists. Each
 * record is passed to a QTWriter.
 */
public class QIFReader extends QTReader
{
	private String date, name, memo, creditline, action, quantity, price, utotal, total;	 // most recent fields
	private String type, security, itemtype, dollars, transfer, cleared, number, payee, commission;
	private String memtype, symbol, taxLine, taxRelated, cattype;
	private char   code;
	private double dtotal, dquantity, dprice, dcomm;
	private QTWriter.QDate qdate;
	static DecimalFormat df2 = new DecimalFormat("############0.00");
	static DecimalFormat df4 = new DecimalFormat("############0.0000");
	static DecimalFormat df6 = new DecimalFormat("############0.000000");
	
	/**
	 * False when the writer refused the current section or account. Records read then are skipped.
	 */
	private boolean writeable = false;

	long sizeread = 0;
	String qname = null;					// in case of Autoswitch, this is the account name we're using

	BufferedReader bidata;					// buffered reader for input file
	
	public QIFReader(InputStream idata, long filelength, String title)
	{
		super(idata, filelength, title);

		// InputStreamReader without a charset decodes using the platform default.
		bidata = new BufferedReader(new InputStreamReader(new BufferedInputStream(idata)));
	}
	
	@Override
	public boolean Convert(QTWriter qtw, QTProgressUpdate progressUpdate, QTStatusText statusText) 
	{
		status = statusText;
		qdate = qtw.new QDate();

		String s, directive;
		boolean seclist, catlist, acclist, pricelist, autoswitch, invest, doingsplit, memorized, newrecord, isDebug;
		boolean badtype;
		String	autoswitchname, autoswitchtype, autoswitchmemo = "", autoswitchcredit = "";
		int accindex;
		
		int endflag, rec, skip, lines, splitcount = 0, i, j;
		String [] splitcat = new String[50];
		String [] splitmemos = new String[50];
		double [] split$ = new double[50];
		
		isDebug = false;
		invest = false;
		memorized = false;
		newrecord = true;
		
		s = null;  // in case data file empty, get rid of warning
		type = "";
		accindex = 0;
		boolean skiptype = false;
		
		seclist = catlist = acclist = pricelist	= autoswitch = doingsplit = badtype = false;
		autoswitchname = null;
		autoswitchtype = null;
		
		i = j = 0;
		rec= 1;								// record counter
		skip=0;								// skip counter
		lines=0;							// line number counter

		// The method returns true at the end of the input, and false when reading fails.
		while (true)
		{
			try {
				
				while (true)						// one record per pass
				{
					endflag = 0;
					
					while (endflag == 0)
					{
						s = bidata.readLine();		// Read a line from the data file...
						lines++;					// count the lines
						if (s == null)				// is this the end of the file?
						{
							endflag = -1;
							break;
						}
						// readLine strips the line terminator, so two bytes per line are added
						// back as an estimate. Progress is capped at 100 in case the estimate
						// overshoots filelength.
						sizeread += s.length() + 2;
						if (lines % 1000 == 0 && progressUpdate != null) // update progress
							progressUpdate.setProgess(sizeread >= filelength ? 100 : (int)(sizeread * 100 / filelength));

						// Only the fields reset here start clean for each record. The values name,
						// date, qdate, memtype, dtotal and price-list symbol carry over from
						// earlier records unless a line sets them again.
						if (newrecord)						// are we starting to build a record?
						{
							quantity = null;
							security = "";						// blank out all fields
							total = null;
							utotal = null;
							price = null;
							commission = null;
							
							dollars = null;
							symbol = "";
							action = "";
							cleared = "";
							memo = "";
							payee = "";
							transfer = "";
							number = "";
							// -1 means no splits yet. The first S or $ line raises it to index 0,
							// and the writeSplit loops run only when it is at least 0.
							splitcount = -1;
							newrecord = false;
							doingsplit = false;
							
							cattype = "";				// for category list
							taxLine = "";
							taxRelated = "";
							itemtype = "";
						}
						if (s.length() >= 1)
						{
							// The first character selects the field. An empty line gets code ' ',
							// which matches no field and is ignored.
							code = s.charAt(0);
							s = s.substring(1);
						}
						else
						{
							code = ' ';
						}
						
						if (isDebug)
							status.append("Transaction "+rec+", Code "+code+", "+s+"\n");

						if (code == '!')		// directive...
						{
							skiptype = false;
							directive = s;

							// A directive's name is the text before any colon, and i keeps the
							// colon's position for reading the value.
							i = s.indexOf(':');
							if (i > 0)
								directive = s.substring(0, i);

							if (isDebug)
								status.append("Directive "+directive+"\n");

							// An AutoSwitch directive right after the first item of an account list
							// ends that short list; write its single account out.
							//
							if (accindex == 1 && s.indexOf("AutoSwitch") > 0)
							{
								writeable = qtw.startSection("Account");	// create an account section
								if (writeable)
								{
									status.append("Processing short account list at line "+lines+"\n");
									qtw.writeAccount(autoswitchname, autoswitchtype, null, null, 0);
									type = "Account";						// remember type
		
									status.append(rec + ": " + autoswitchname +"  "+autoswitchtype+"\n");
								}
								rec++;
								accindex = 0;								// no more list
							}
							
							if (directive.compareToIgnoreCase("Type") == 0)
							{	
								type = s.substring(i+1).trim();
								if (isDebug)
									status.append("Type "+type+"\n");
								
								// A repeated Type for the security or price section already open
								// continues it, so consecutive blocks merge into one section.
								if ((seclist || pricelist) && type.compareToIgnoreCase(qtw.sectiontype) == 0)
									continue;
								
								if (writeable)
								{
									if (qtw.inaccount)
									{
										status.append("Finished "+qtw.accountname+", created "+qtw.scount+" transactions\n\n");
									}
									else
									{
										status.append("Finished "+qtw.sectiontype+" section, created "+qtw.scount+" entries\n\n");
									}
								}
								
								// The section is closed before its account, and both are closed
								// before a new one is opened.
								qtw.endSection();
								
								if (qtw.inaccount)
								{
									qtw.endAccount();
								}
								
								// The AutoSwitch account name is picked up only at the next Type
								// directive, and is then used to name the Invst, Bank or CCard
								// account.
								if (autoswitch && autoswitchname != null)  // save the "new" account name if AutoSwitch active
								{
									qname = autoswitchname;
								}

								seclist = pricelist = catlist = memorized = invest = false;
								skiptype = acclist = false;
								
								if (type.compareToIgnoreCase("Invst") == 0)
								{
									type = "Invst";				// the dispatch after each record compares it case-sensitively
									writeable = qtw.startAccount("Invst", qname, null, null, null, status);
									if (writeable)
										writeable = qtw.startSection("Invst");
									
									if (writeable)
									{
										status.append("Processing investment account "+qtw.getAccountname()+"\n");
									}
									invest = true;
								}
								else if (type.compareToIgnoreCase("Security") == 0)
								{
									writeable = qtw.startSection("Security");
									if (writeable)
										status.append("Processing security list\n");
									
									seclist = true;
								}
								else if (type.compareToIgnoreCase("Prices") == 0)
								{
									writeable = qtw.startSection("Prices");
									if (writeable)
										status.append("Processing Prices\n");
									
									pricelist = true;
								}
								else if (type.compareToIgnoreCase("Cat") == 0)
								{
									writeable = qtw.startSection("Cat");
									if (writeable)
										status.append("Processing category list\n");
									
									catlist = true;
								}
								else if (type.compareToIgnoreCase("Memorized") == 0)
								{
									writeable = qtw.startSection("Memorized");
									if (writeable)
										status.append("Processing memorized payees\n");

									memorized = true;
								}
								else if (type.equalsIgnoreCase("Bank") || type.equalsIgnoreCase("CCard"))
								{
									// The case is normalized because the dispatch after each
									// record compares "Bank" and "CCard" case-sensitively.
									type = type.equalsIgnoreCase("Bank") ? "Bank" : "CCard";
									writeable = qtw.startAccount(type, (qname != null) ? qname : name, null, null, null, status);
									if (writeable)
										writeable = qtw.startSection(type);
									
									if (writeable)
									{
										status.append((type.equals("Bank") ? "Processing bank account " 
												: "Processing credit card account ") 
												+ qtw.getAccountname()+"\n");
									}
								}
								else	// something we don't know about or want?
								{
									status.append("Ingoring type: "+type+"\n");
									skiptype = true;
								}

								if (!writeable)
								{
									status.append((qtw.accountreason != null) ? qtw.accountreason : qtw.sectionreason);
								}

								continue;
							}
							
							if (directive.compareToIgnoreCase("Account") == 0)		// account list
							{
								qtw.endSection();

								if (autoswitch)
								{
									autoswitchname = null;
									autoswitchtype = null;
								}

								acclist = true;
								seclist = catlist = pricelist = false;
								accindex = 0;
								continue;
							}
							
							if (directive.compareToIgnoreCase("Option") == 0)	// file options
							{
								qtw.endSection();
								
								if (s.indexOf("AutoSwitch") > 0)			// option is auto-switch
								{
									autoswitch = true;
									autoswitchname = null;
									autoswitchtype = null;
									seclist = catlist = pricelist = false;
									writeable = true;						// the list starts its own section, even at the top of a file
								}
								
								continue;
							}
							
							if (directive.compareToIgnoreCase("Clear") == 0)	// clear out any options
							{
								qtw.endSection();
								
								if (s.indexOf("AutoSwitch") > 0)			// option is auto-switch
								{
									autoswitchname = null;
									autoswitchtype = null;
									acclist = seclist = catlist = pricelist = false;
								}
								
								continue;
							}
							
							status.append("Unrecognized directive"+directive+"\n");
						}
						else
						if (code == 'C')	// Status flag (section "CclR" - cleared, reconciled, etc.)
						{
							cleared = s;
						}
						else
						if (code == 'D')	// Transaction Date
						{
							// In category and account lists, D carries a description rather than a
							// date, so it is kept as the memo.
							if (catlist || acclist || skiptype)
								memo = s;
							else
								date = getQuickenDate(s);
						}
						else
						if (code == 'E')	// Category, Transaction Memo
						{
							if (catlist)
								cattype = "Expense";
							else
							{
								if (doingsplit)
									splitmemos[splitcount] = s;
							}
						}
						else
						if (code == 'I')	// Price or Category
						{
							if (catlist)
								cattype = "Income";
							else
							if (s.length() > 0
								&& s.compareTo("0") != 0
								&& s.compareTo("0.0") != 0
								&& s.compareTo("0.00") != 0)
							{
								price = s;

								if (price.compareTo("1") == 0 || price.compareTo("1.0") == 0)
									price = "1.00";
							}
						}
						else
						if (code == 'K')	// Memorized: transaction sub-type
						{
							memtype = s;
						}
						else
						if (code == 'L')	// category or Transfer (enclosed in []), credit line in account list
						{
							if (acclist)
								total = s;
							else
								transfer = s;
						}
						else
						if (code == 'M')	// Transaction Memo
						{
							memo = s;
							// A leading '-' is dropped from the memo.
							if (memo.indexOf('-') == 0)
								memo = s.substring(1);
						}
						else
						if (code == 'N')	// Name or Check Number (but record type indicator for securities and accounts)
						{
							if (seclist || catlist || acclist)
							{
								name = s;
								if (acclist)
									if (autoswitch && accindex == 0)		// is our first account the autoswitch?
										autoswitchname = s;
							}
							else if (invest)
							{
								action = s;
							}
							else
							{
								number = s;						// for bank or CC
							}
						}
						else
						if (code == 'O')	// Check Commission
						{
							commission = s;
						}
						else
						if (code == 'P')	// Payee
						{
							payee = s;
						}
						else
						if (code == 'Q')	// Quantity (number of shares, etc.)
						{
							if (s.length() > 0
								&& s.compareTo("0") != 0
								&& s.compareTo("0.0") != 0
								&& s.compareTo("0.00") != 0)
								quantity = s;
						}
						else
						if (code == 'R')	// Tax Line Item
						{
							if (catlist)				// categories only
								taxLine = s;
						}
						else
						if (code == 'S')	// Security or Category in Split
						{
							if (seclist)
								symbol = s;
							else
							{
								splitcount++;
								// The split arrays start at 50 entries and double together when
								// the 51st split arrives, so all three stay the same length.
								if (splitcount >= splitcat.length)
								{
									splitcat = Arrays.copyOf(splitcat, splitcat.length * 2);
									splitmemos = Arrays.copyOf(splitmemos, splitmemos.length * 2);
									split$ = Arrays.copyOf(split$, split$.length * 2);
								}
								splitcat[splitcount] = s;
								split$[splitcount] = 0.0;
								splitmemos[splitcount] = "";
								doingsplit = true;
							}
						}
						else
						if (code == 'T')	// Tax Related (category list) Total Amount
						{
							if (catlist)					// tax related for categories
								taxRelated = "Tax";
							else						// total
							if (seclist || acclist)
							{
								itemtype = s;
								if (acclist)
									if (autoswitch && accindex == 0)
										autoswitchtype = s;
							}
							else
							if (s.length() > 0
								&& s.compareTo("0") != 0
								&& s.compareTo("0.0") != 0
								&& s.compareTo("0.00") != 0)
								total = s;				// don't save if 0
						}
						else
						if (code == 'U')	// Amount, 2 columns required
						{
							utotal = s;
						}
						else
						if (code == 'Y')	// Security name (must match Security list (N field)
						{
							security = s;
						}
						else
						if (code == '$')	// Total of split item, or $ for transaction
						{
							if (type.compareTo("Invst") == 0)
								dollars = s;
							else
							{
								if (!doingsplit)
								{
									splitcount++;
									if (splitcount >= splitcat.length)
									{
										splitcat = Arrays.copyOf(splitcat, splitcat.length * 2);
										splitmemos = Arrays.copyOf(splitmemos, splitmemos.length * 2);
										split$ = Arrays.copyOf(split$, split$.length * 2);
									}
									// A $ with no preceding S starts a split with a blank
									// category, so the amount still lands in a slot.
									splitcat[splitcount] = " ";
									doingsplit = true;
								}
								
								split$[splitcount] = getDouble(s);
							}
						}
						else
						if (code == '"')	// For Prices list (symbol, value, date)
						{
							if (pricelist)
							{
								String [] ss = s.split(",");
								// A price line looks like "XYZ",10 1/2,"3/15'05". Its leading
								// quote was taken as the code, so this drops the trailing quote of
								// the symbol, and the date has its surrounding quotes removed. The
								// line needs at least three comma-separated fields, or indexing
								// throws.
								symbol = ss[0].substring(0, ss[0].length()-1);
								price  = ss[1];
								date   = getQuickenDate(ss[2].substring(1,ss[2].length()-1));
								i      = price.indexOf('/');
								// A fractional price is turned into a decimal. For "10 1/2" the
								// space is at 2 and the slash at 4, so 10 + 1/2 = 10.5, formatted
								// "10.50". Without a space, "3/4" gives 0.75.
								if (i > 0)
								{
									j = price.indexOf(' ');
									if (j > 0)
										dprice = getInt(price.substring(0, j)) + (double)getInt(price.substring(j+1,i)) / getInt(price.substring(i+1));
									else
										dprice = (double)getInt(price.substring(0,i)) / getInt(price.substring(i+1));
									
									price = df2.format(dprice);
								}
							}
						}
						else
						if (code == '^')	// End of string of lines
						{
							endflag = 1;
						}

					} // while (endflag == 0)

					if (title.length() <= 25 && rec > 10)
					{
						qtw.endwrites();
					}
					
					// A missing type is reported once and then latched in badtype.
					if (type.equals("") && rec > 1)
					{
						if (!badtype)
							status.append(rec+": No QIF Type found, unable to process\n");
						badtype = true;
					}
					
					if (endflag == -1)						// end of file
					{
						status.append("Total: Processed "+lines+" Lines, "+rec+" Records, "+skip+" Skipped\n");

						qtw.closeOutput(status);
						
						return(true);
					}
					
					// While the writer refuses the current section or account, every record is
					// counted as skipped.
					if (!writeable)
					{
						skip++;
						rec++;
					}
					else
					if (seclist)
					{
						// Because name is not reset between records, it is null only before the
						// first N line of the file.
						if (name == null)
						{
							status.append(rec + ": " + "Skipping empty security\n");
							skip++;
						}
						else
						{
							qtw.writeSecurity(this.name, this.symbol, null, this.itemtype, null, 0);
							status.append(rec + ": " + name +"  "+ symbol+" "+itemtype+"\n");
						}

						rec++;
					}
					else
					if (catlist)
					{
						qtw.writeCategory(this.name, this.cattype, taxRelated.equals("Tax"), taxLine, memo);
						rec++;

						status.append(rec + ": " + name +"  "+cattype+"\n");
					}
					else
					if (pricelist)
					{
						// The date used is the one parsed from the last price line into qdate.
						qtw.writePrice(qdate, symbol, price, getDouble(price));
						rec++;
					}
					else
					if (acclist)										// process account list
					{
						if (total != null)
							creditline = total;
						else
							creditline = "";
						
						if (autoswitch)
						{
							// The first AutoSwitch account is held back. It is written when a
							// second item arrives, or, for a one-item list, at the closing
							// AutoSwitch directive.
							if (accindex == 0)							// Autoswitch, first item: keep its own D and L
							{
								autoswitchmemo = memo;
								autoswitchcredit = creditline;
							}
							else
							if (accindex == 1)							// Autoswitch, second item
							{
								status.append("Processing account list\n");

								qtw.startSection("Account");			// create an account section
								qtw.writeAccount(autoswitchname, autoswitchtype, autoswitchmemo, autoswitchcredit, getDouble(autoswitchcredit));

								type = "Account";						// remember type
								rec++;
								status.append(rec + ": Account " + autoswitchname + "  " + autoswitchtype + "\n");
							}
						}
						
						if ((!autoswitch || accindex > 0) && rec > 0)	// if a normal list or not the first one in the autoswitch list
						{
							if (accindex > 0)							// if the first item then skip
								qtw.writeAccount(name, itemtype, memo, creditline, getDouble(creditline));
							
							rec++;
							status.append(rec + ": Account " + name + "  "+itemtype+"\n"); 
						}

						accindex++;
					}
					else
					if (type.equals("Invst") || type.equals("Bank") || type.equals("CCard"))
					{
						if (invest)
						{
							// A $ amount takes precedence over T for investment records.
							if (dollars != null)
								total = dollars;

							if (total != null)						// do we have a total?
								dtotal = getDouble(total);
							else
								dtotal = 0;

							if (price != null)
								dprice = getDouble(price);
							else
								dprice = 0.0;
							
							if (commission == null)
							{
								dcomm = 0.0;
								commission = "";
							}
							else
								dcomm = getDouble(commission);
							
							// With no total, the first token after "value of" in the memo that
							// reads as positive is used. For example, "Market value of 1234.56"
							// gives "1234.56". If none is positive, total stays null.
							if (total == null && memo.toLowerCase().contains("value of"))
							{
								i = memo.toLowerCase().indexOf("value of");
								String [] vals = memo.substring(i+8).split(" ");
								for (int v = 0; v < vals.length; v++)
									if ((dtotal = getDouble(vals[v])) > 0.0)
									{
										total = df2.format(dtotal);
										break;
									}
							}
							
							if (quantity == null)						// we don't always have quantity
							{
								dquantity = 0;
								if (price != null && total != null)		// do we have price and total to calculate from?
								{
									// Shares are the total less commission, divided by price. For
									// example, (1010 - 10) / 25 = 40.0000.
									dquantity = (dtotal - dcomm) / dprice;
									quantity = df4.format(dquantity);
								}
								else
									 if (action.indexOf("Buy") == 0		// cash transaction? Create with quantity of total
												|| action.indexOf("Sell") == 0
												|| action.compareTo("ReinvDiv") == 0
												|| action.compareTo("ReinvInt") == 0)
									{
										price = "1.00";							// set price to 1.00
										dprice = 1;								// force the issue
										dquantity = (dtotal - dcomm);			// and set quantity to total
										quantity = df4.format(dquantity);
									}
							}
							else
								dquantity = getDouble(quantity);
							
							if (price == null)							// price still null?
							{
								if (quantity != null && total != null)	// do we have quantity and total to calculate from?
								{
									if (Math.abs(dtotal-dcomm) > 0.01)	// avoid divide by tiny numbers and inaccurate divide results
									{
										// For example, (1010 - 10) / 40 = 25.0000.
										dprice = (dtotal - dcomm)/dquantity;	// price per share excluding commission
										price = df4.format(dprice);
									}
									else
										price = "";
								}
								else
									price = "";							// set to blank if no total
							}
							else
								dprice = getDouble(price);

							if (quantity == null)
								quantity = "";

							boolean skipped = true;
							QIFInvActions.QIFInvAction act;
							
							// An action must be longer than two characters and known to
							// QIFInvActions, or the record is counted as skipped.
							if (action.length() > 2
								&& (act = QIFInvActions.lookup(action)) != null	// find action type
									)
							{
								if (act.action.compareToIgnoreCase("Cash") == 0)	// Cash action is always amount only
								{
									if (total == null)
										total = "0.0:";
								}
							
								if (act.action.compareToIgnoreCase("Sell") == 0)	// mutual funds might not have quantity
									if (quantity != null && total == null)
									{
										total  = "0.0";
										dtotal = 0.0;
									}
								
								if (act.stock && security.length() < 1)				// this s/b an item but might not have it
									security = "Unknown";
			
								if (act.stock && act.units && price.length() < 1)	// price is 0 if not set but units don't match other
								{
									price = "0.0";									// investment programs
									dprice = 1.0;
								}
								
								// A record is written when a total is known. It is also written
								// when the action needs no total, and then it goes out with price
								// and total 0.
								if (total != null)
								{
									rec++;
									skipped = false;
									qtw.writeInvestment(qdate, null, act, security, null, null, null, transfer, null, false, null, cleared, memo, dprice, dquantity, dcomm, dtotal);
									status.append(rec + ": " + date +"  "+ action+" "+" "+security+quantity+" @ "+price+" = "+total+"\n");
								}
								else
								if (!act.total)
								{
									rec++;
									skipped = false;
									qtw.writeInvestment(qdate, null, act, security, null, null, null, transfer, null, false, null, cleared, memo, 0, dquantity, dcomm, 0);
									status.append(rec + ": " + date +"  "+ action+" "+security+" "+quantity+"\n");
								}
							}
							
							if (skipped)
							{
								status.append(rec + ": SKIPPED - " + date +"  "+ action+" "+security+" "+quantity+" @ "+price+" = "+(total == null ? "" : total)+"\n");
								skip++;
							}
						} // if invest
						else
						{

							if (total == null)						// do we have a total?
								dtotal = 0;
							else
								dtotal = getDouble(total);
				
							qtw.writeBank(qdate, null, payee, transfer, null, cleared, number, memo, dtotal);

							rec++;
							status.append(rec + ": " + date +"  "+ number+" "+payee+" "+cleared+" "+dtotal+ (transfer.length() > 0 ? " ["+transfer+"]" : "") +"\n");
			
							// The splits follow their bank record and must come before writeEOR
							// closes it.
							if (splitcount >= 0)
								for (i = 0; i <= splitcount; i++)
									{
										qtw.writeSplit(split$[i], splitcat[i], null, splitmemos[i]);
									}
							
							qtw.writeEOR();
						}
					}
					else if (!memorized)
					{
						if (!skiptype)
							status.append("Skipping unknown account type ("+type+")\n");
					}
					else
					{
						if (total == null)
							total = utotal;
						
						if (total == null)
							total = "";
						dtotal = getDouble(total);
						
						qtw.writeMemorized(memtype, payee, transfer, null, total, memo, dtotal );
						
						rec++;
						status.append(rec + ": " + memtype +" "+utotal+"  "+ total +" "+payee+" ["+transfer+"]\n");

						if (splitcount >= 0)
							for (i = 0; i <= splitcount; i++)
								{
									qtw.writeSplit(split$[i], splitcat[i], null, splitmemos[i]);
								}
						
						qtw.writeEOR();
					}

					newrecord = true;
				}
			}
			catch (IOException e)
			{
				System.out.println("IOExeception: "+e.getMessage());
				e.printStackTrace();
				return(false);
			}
		}
	}

	/**
	 * Parses a date such as "3/15'05" or "3/15/98" into the shared qdate and returns it as
	 * month/day/year without zero padding. A quote marks a year after 2000, so "3/15'05" gives
	 * 3/15/2005. Two-digit slash years get 1900 added, plus another 100 below 1960, so "98" gives
	 * 1998 and "45" gives 2045. A four-digit year such as 2004 stays unchanged. The input must
	 * contain a '/', or substring throws.
	 */
	private String getQuickenDate(String s)
	{
		int i,j;
		
		i = s.indexOf('/');
		qdate.month = getInt(s.substring(0,i));
		
		j = s.indexOf("'");
		
		if (j > 0)
		{
			qdate.year = 2000 + getInt(s.substring(j+1));
		}
		else
		{
			j = s.indexOf("/", i+1);
			qdate.year = getInt(s.substring(j+1));
			if (qdate.year < 100) qdate.year += 1900;				// correct for short years
			if (qdate.year < 1960) qdate.year += 100;				// now past 1900
		}
		
		qdate.day = getInt(s.substring(i+1, j));
				
		return(qdate.month+"/"+qdate.day+"/"+qdate.year);
	}
}
