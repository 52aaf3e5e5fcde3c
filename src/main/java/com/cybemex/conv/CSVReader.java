/*
 * Converts comma-separated text into writer calls: lines are read one at a time, split into fields
 * and grouped into sections, each opened by a '!Type:' line, a preset account label or a header
 * row whose column names show the section kind. A header row is matched against keyword patterns
 * to fill the column-index fields. Those indices stay fixed until a blank line or the end of input
 * closes the section and they are cleared. Each later row is mapped through the indices into
 * per-row string fields; for investment rows a chain of regular expressions turns the action and
 * description into an action name before price, units and total are completed. The QTWriter must
 * have a section started before rows are written, and endSectionInfo followed by closeOutput
 * finishes the output.
 */
package com.cybemex.conv;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps both the column mapping of the current section and the fields of the current row as
 * instance fields, so Convert, getDate and the section helpers all read and write the same state.
 * Convert consumes buf_idata to its end.
 */
public class CSVReader extends QTReader {
	
	/**
	 * Raw text of the current row, one field per column role. Convert resets them before each row,
	 * so a column missing from a row leaves an empty string; cusip is the exception and starts as
	 * null.
	 */
	private String date;
	private String type;
	private String symbol;
	private String comment;
	private String units;
	private String price;
	private String total;
	private String commission;
	private String stockname;
	private String stocktype;
	private String payee;
	private String number;
	private String category;
	private String cleared;
	private String utotal;
	private String atype;
	private String abbrev;
	private String cusip;
	private String transactionID;
	/**
	 * day, month and year hold the text pieces getDate last split from a date; status messages
	 * print them even for rows skipped later in the same pass.
	 */
	private String day;
	private String month;
	private String year;
	/**
	 * investaccount is reset to a single space per section, so a length over two means a preset
	 * account label matched. myxferaccount is only assigned when xfercashaccount is set, and names
	 * the companion cash account.
	 */
	private String investaccount;
	private String myxferaccount;
	private String xferaccount;
	/**
	 * Copy of the accepted header row's tokens; a trailing split column whose header reads
	 * 'ignore', in any case, is left out of split parsing.
	 */
	private String[] headers;  
	
	/**
	 * Wraps the stream in a buffered line reader that decodes with the platform default character
	 * set, since no charset is given to InputStreamReader.
	 */
	public CSVReader(InputStream idata, long filelength, String title, ArrayList<StockSymbol> stockSymbols) {
		super(idata,  filelength,  title,  stockSymbols);
		buf_idata = new BufferedReader (new InputStreamReader (new BufferedInputStream (idata)));
	}
	
	/**
	 * Account name, institution ID and account ID parsed from a '!Type:' line and handed to
	 * startAccount; of these only the name is cleared, by endSectionInfo after a finished section.
	 */
	private String accountnamelocal = null;
	private String FID = null;
	private String accountID = null;
	private String bankID = null;
	
	/**
	 * Column index of each role in the current header, or -1 when the header has no such column;
	 * all of them are reset on every line read while no section type is known.
	 */
	private int dateCol;
	private int actionCol;
	private int symbolCol;
	private int unitsCol;
	private int priceCol;
	private int totalCol;
	private int abbrevCol;
	private int cusipCol;
	private int idCol;
	private int commissionCol;
	private int commentCol;
	private int transferCol;
	private int uTotalCol;
	private int typeCol;
	/**
	 * Index of the last fixed column; nonempty cells beyond it in bank, card and memorized rows
	 * are read as trailing split groups.
	 */
	private int lastCol;
	private int balanceCol;
	private int creditCol;
	private int debitCol;
	private int descCol;
	private int secnameCol;
	private int numberCol;
	private int payeeCol;
	private int clearedCol;
	private int categoryCol;
	/**
	 * Index of the last 'Split<category>' header column stored in supersplitCol and splitcat, so
	 * -1 means none and 1 means two.
	 */
	private int supersplits;
	
	/**
	 * startline and startskip snapshot the counters when a section starts so endSectionInfo can
	 * report per-section counts; i counts every line read and skip counts rejected rows.
	 */
	private int startline;
	private int i;
	private int skip;
	private int startskip;
	
	/**
	 * Parsed numeric values of the current row; dtotal is only set for dated section types and
	 * otherwise keeps its previous value.
	 */
	private double dunits;
	private double dprice;
	private double dtotal;
	private double dcomm;
	/**
	 * writeable records whether the writer accepted the current section; rows are written only
	 * while it is true. xfercashaccount marks a preset account whose cash moves go to
	 * myxferaccount.
	 */
	private boolean xfercashaccount = false;
	private boolean writeable = false;
	private boolean split;
	private boolean havetype;
	/**
	 * haveheader turns true once a header row passes validation; badheader limits the
	 * missing-header message to one per run of header-less data rows.
	 */
	private boolean haveheader;
	private boolean badheader;
	
	static DecimalFormat df2 = new DecimalFormat("############0.00");
	static DecimalFormat df4 = new DecimalFormat("############0.0000");
	static DecimalFormat df6 = new DecimalFormat("############0.000000");
	static DecimalFormat int2 = new DecimalFormat("##00");
	static DecimalFormat int4 = new DecimalFormat("0000");

	static final String memname = "^Memorized";
	
	/**
	 * Approximate bytes consumed, used only for progress: each line adds its length plus two for
	 * the line ending. With filelength 1000 and sizeread 250 the progress reported is 25.
	 */
	long sizeread = 0;
	
	QTWriter qtw;
	QTWriter.QDate qdate;
	QTStatusText status;
	BufferedReader buf_idata;
	
	/**
	 * Capacity of the split arrays; both 'Split<...>' header columns and trailing split groups
	 * index into them.
	 */
	private static final int NUMSPLITS = 50;
	
	/**
	 * Loops once per physical line until end of input or a rejected header. It returns goodret[0]
	 * after a full read and badret[0] when an incomplete header breaks the loop or a read fails.
	 * State carried between passes (havetype, haveheader, and ntok for a quoted field spanning
	 * lines) decides how each line is read.
	 */
	@Override
	public  boolean Convert(QTWriter qtw, QTProgressUpdate progressUpdate, QTStatusText statusText) {
		this.qtw = qtw;
		status = statusText;

		// Action keywords, matched with word boundaries against lower-cased text, so 'div' matches
		// in 'qualified div' but not inside a longer word such as 'divider'.
		Pattern ptIn =Pattern.compile("\\b(in|into|xin|incoming|from|frm|fm)\\b");
		Pattern ptOut=Pattern.compile("\\b(out|xout|to|outgoing)\\b");
		Pattern ptTransfer =Pattern.compile("\\b(transfer|transf|txfr|txf|tfr|trnsfr|wire)\\b");
		Pattern ptTransferin=Pattern.compile("\\b(transfer\\s*in|add|added|received)\\b");
		Pattern ptTransferout=Pattern.compile("\\b(transfer\\s*out|remove|removed|delivered)\\b");
		Pattern ptJournal=Pattern.compile("\\b(journal|jrnl)\\b");
		Pattern ptSell=Pattern.compile("\\b(sold|sell|redemption|redeem)\\b");
		Pattern ptBuy=Pattern.compile("\\b(buy|bought|purchase|purchased|purch|prch)\\b");
		Pattern ptReinvest =Pattern.compile("\\b(reinvest|reinvested|reinvestment|reinv|reinvst|reinvdiv)\\b");	
		Pattern ptDividend=Pattern.compile("\\b(special\\s*div\\w*|qualified\\s*div\\w*|ordinary\\s*div\\w*|dividend|div|dvdnd|dvnd|stockdiv|dist|distribution)\\b");	
		Pattern ptInterest=Pattern.compile("\\b(interest|int|intrst)\\b");
		Pattern ptLongterm=Pattern.compile("\\b(longterm|long\\s*term|lt gain|lt\\s*cap|l/t\\s*cap|l/t\\s*gain)\\b");
		Pattern ptShortterm=Pattern.compile("\\b(shorterm|shortterm|short\\s*term|st\\s*gain|st\\s*cap|s/t\\s*cap|s/t\\s*gain)\\b");	
		Pattern ptCash=Pattern.compile("\\b(cash|adj|adjustment|adjust|misc|wire|wired|disburse|disbursed)\\b");
		Pattern ptExp=Pattern.compile("\\b(fee|expense|charge|paid)\\b");
		Pattern ptInc=Pattern.compile("\\b(adj|adjustment|adjust|refund|income|credit|rebate|reimbursement)\\b");
		Pattern ptMargin=Pattern.compile("\\b(margin|marg|margn|margint)\\b");
		Pattern ptMoneyMarket=Pattern.compile("\\b(money\\s*market|cash|sweep|mm)\\b");
		
		// These find dates, numbers and filler words, whose positions mark where a security name
		// ends inside a description.
		Pattern ptDate=Pattern.compile("\\b\\d{1,4}[-/]\\d{1,2}[-/]\\d{1,4}\\b");
		Pattern ptValue=Pattern.compile("\\b[\\$#]?\\d+.?\\d*\\b");
		Pattern ptFiller=Pattern.compile("\\b(as|on|of|account|shs|rec|record|recorded|dist|pay|per|shares|share|cash|conf|into|in|out|at| a|type|rate|:)\\b");	
		
		String s = null;
		String t = null;
		i = 0;
		startskip = 0;
		skip = 0;
		
		// splcount is the index of the last completed trailing split group, -1 for none; the four
		// arrays hold header split columns, categories, memos and amounts side by side.
		int splcount;
		int[] supersplitCol = new int[NUMSPLITS];
		String[] splitcat = new String[NUMSPLITS];
		String[] splitmemo = new String[NUMSPLITS];
		double[] split$ = new double[NUMSPLITS];
		
		// ntok carries over between lines: a negative value from getTokens means the previous line
		// ended inside a quoted field and is passed back so the field can be continued.
		String[] tokens = new String[200];
		int ntok = 0;
		havetype = false;
		while (true) {
	   		// While no section type is known every column mapping is cleared, so a new section's
	   		// header starts from a clean slate.
	   		if (!havetype) {
	   			idCol = -1;
	   			secnameCol = -1;
	   			cusipCol = -1;
	   			commentCol = -1;
	   			commissionCol = -1;
	   			totalCol = -1;
	   			priceCol = -1;
	   			unitsCol = -1;
	   			symbolCol = -1;
	   			actionCol = -1;
	   			dateCol = -1;
	   			supersplits = -1;
	   			abbrevCol = -1;
	   			debitCol = -1;
	   			creditCol = -1;
	   			descCol = -1;
	   			balanceCol = -1;
	   			transferCol = -1;
	   			categoryCol = -1;
	   			clearedCol = -1;
	   			payeeCol = -1;
	   			typeCol = -1;
	   			numberCol = -1;
	   			uTotalCol = -1;
	   			for (int c=0; c < supersplitCol.length; c++) {
	   				supersplitCol[c] = 0;
	   			}	   			
	       		haveheader = false;
	   			investaccount = " ";
	   			atype = " ";
	   			xfercashaccount = false;
	   			lastCol = 0;	   			
	       		// A fresh QDate per section; getDate fills it in place and every write passes this
	       		// same object, so it always holds the last date parsed.
	       		startline = i; 
	       		startskip = skip;
	       		qdate = qtw.new QDate();
	   		}
			         	
			try {
				// get next record
			    s = stripTrailingCommas (buf_idata.readLine ());
			    // End of input closes the open section, prints totals and closes the writer
			    // output; this is the normal successful exit.
			    if (s == null) {
			    	endSectionInfo();
			    	status.append("Total: Processed "+(i)+" Lines, "+skip+" Skipped\n");
			    	qtw.closeOutput(status);
					return goodret[0];
			    }
			    i++;
			    // The progress bar is updated every 100 lines and capped at 100 because the two
			    // added per line can make sizeread exceed filelength.
			    sizeread += s.length() + 2;
			    if ((i % 100) == 0 && progressUpdate != null) {
			    	progressUpdate.setProgess (sizeread >= filelength ? 100 : (int) (sizeread * 100 / filelength));
			    }
			    // a blank line ends the current section
			    if (s.length() == 0) {
		    		// The section is only closed if a type is set and the writer's scount is
		    		// positive; clearing havetype makes the next line reset all column mappings.
		    		if(havetype && qtw.scount > 0) {
		    			endSectionInfo();
		    		    havetype = false;
		    		}
		    		continue;
		    	}
			    
			    // check for new type
			    if (!havetype) {
			    	// Parses '!Type:' lines from the right. For '!Type:Bank Checking^123|456', '|'
			    	// gives accountID 456, '^' gives FID 123, then the first of ';', ',', '-' or
			    	// space splits type 'Bank' from name 'Checking'. A separator at position 0 is
			    	// ignored.
			    	if (s.indexOf ("!Type:") == 0) {
			    		atype = s.substring(6);
			    		int spec = atype.lastIndexOf('|');
			    		if (spec > 0) {
			    			accountID = atype.substring (spec+1).trim();
			    			atype = atype.substring (0,spec);
			    		}
			    		spec = atype.lastIndexOf('^');
			    		if (spec > 0) {
			    			FID = atype.substring (spec+1).trim();
			    			atype = atype.substring (0,spec);
			    		}
			    		spec = atype.indexOf(';');
			    		if (spec < 0) spec = atype.indexOf(',');
			    		if (spec < 0) spec = atype.indexOf('-');
			    		if (spec < 0) spec = atype.indexOf(' ');
			    		if (spec > 0) {
			    			t = atype.substring(spec+1).trim();
			    			atype = atype.substring (0,spec);
			    			if (t.length() > 0) accountnamelocal = t.replaceAll("[:\\]/\\[|\\^]", "_");
			    		}
			    		// An empty type after the prefix leaves havetype false, so the line falls
			    		// through and is parsed like any other.
			    		if(atype.length() > 0) havetype = true;
			    	}      									
			    	// Schwab-Specific Section
					if (s.indexOf ("Brokerage XXXX-3545") >= 0) {
						investaccount = "Schwab Brokerage Pers\\Index";
						xfercashaccount= true;
					}
					if (s.indexOf ("Family Trust XXXX-8804") >= 0) {
						investaccount = "Schwab Family Trust\\Doe";
						xfercashaccount = true;
					} 
					if (s.indexOf ("Charitable Trust XXXX-2608") >= 0) {
						investaccount = "Schwab Charitable Trust\\Doe";
						xfercashaccount = true;
					}
					if (s.indexOf ("Alex Roth XXXX-1994") >= 0) {
						investaccount = "Schwab Alex Roth\\Doe";
					} 
					if (s.indexOf ("Jordan Roth XXXX-7115") >= 0) {
						investaccount = "Schwab Jordan Roth\\Doe";
					}
					if (s.indexOf ("Jordan Roth Stocks XXXX-1316") >= 0) {
						investaccount = "Schwab Jordan Roth Stocks";
					}
					// Fixed account labels found anywhere in a line select a preset investment
					// account name and force the type to Invst; three of them also send cash
					// transfers to a companion account named with a ' (Cash)' suffix.
					if (investaccount.length() > 2) {
						accountnamelocal = investaccount;
						atype = "Invst";
						havetype = true;
						if (xfercashaccount) myxferaccount = investaccount+" (Cash)";
					}
					// Only the four ledger types open an account in the writer; startSectionInfo
					// then sets writeable from startSection, so that result is what governs later
					// writes.
					if (havetype) {
						if (atype.equalsIgnoreCase("CCard") || atype.equalsIgnoreCase("Bank") || atype.equalsIgnoreCase("Invst") || atype.equalsIgnoreCase("Memorized")) {
							writeable = qtw.startAccount(atype,accountnamelocal,FID,bankID,accountID,status);
							if (!writeable) status.append(qtw.accountreason+"\n");
						}
						startSectionInfo();
						// A type line carries no data, so nothing else is done with it.
						continue;
					}
				}
			    
			    // parse out fields
				ntok = getTokens(s,tokens,ntok);
				// Negative means the line ended inside a quoted field; the partial row waits for
				// the next line.
				if  (ntok < 0) continue;    // end of multiple line field
					
				 if(title.length() <= 25 && i > 10)
			        qtw.endwrites();
				
			    // parse each token
				transactionID = "";
				// Row fields are cleared before each row so values from the previous row never
				// leak into cells left empty.
				xferaccount = "";
				abbrev = "";
				price = "";
				units = "";
				comment = "";
				symbol = "";
				utotal = "";
				total = "";
				cleared = "";
				category = "";
				number = "";
				stockname = "";
				payee = "";
				commission = "";
				type = "";
				date = "";
				cusip = null;
				// NaN marks an unfilled split amount. Categories for header split columns (indices
				// up to supersplits) are kept across rows because they come from the header, not
				// the data.
				splcount = -1;
				for(int c=0; c < NUMSPLITS; c++) {
					split$[c] = Double.NaN;
					// Categories from Split<...> header columns stay for every row.
					if (c > supersplits) splitcat[c] = null;
					splitmemo[c] = null;
				}
				// Empty cells are skipped entirely, so they never set a column index or a row
				// field.
				for (int n=0; n<ntok; n++) {
			    	t = tokens[n];
			    	if (t.length() > 0) 
			    	 if (!haveheader) {
			    	
			    		// is this the header line?
			    		if (ntok >= 3) {
			    			// A date in the first or third cell before any header means data with
			    			// no header; the row is counted as skipped and its remaining cells are
			    			// ignored.
			    			if (((n==0) || (n==2))&& getDate (t)) {
			    				// a data line without any header line before it
			    				if(!badheader) status.append (i+": No account header found, unable to process\n");
			    				skip++;
			    				badheader = true;
			    				break;
			    			}
			    			// header keywords
			    			Pattern ptMemo =Pattern.compile("\\b(memo|comment|item\\s*title)\\b");
			    			Pattern ptDesc=Pattern.compile("\\b(description|descr|address)\\b");
			    			Pattern ptCredit =Pattern.compile("\\b(credit|credits|deposit)\\b");
			    			Pattern ptDebit=Pattern.compile("\\b(debit|debits|withdrawal)\\b");
			    			Pattern ptTotal =Pattern.compile("\\b(total|^amount|net|settlement\\s*amount)\\b");
			    			Pattern ptCommission =Pattern.compile("\\b(commission|fees)\\b");	
			    			Pattern ptBalance =Pattern.compile("\\b(balance|running)\\b");
			    			Pattern ptSymbol =Pattern.compile("\\b(symbol|security|stock)\\b");
			    			Pattern ptStockname =Pattern.compile("(stock|security)\\s*name");
			    			Pattern ptUnits =Pattern.compile("\\b(units|quantity|shares)\\b");
			    			Pattern ptPrice =Pattern.compile("\\b(price|quote)\\b");
			    			Pattern ptCleared =Pattern.compile("\\b(cleared|clr)\\b");
			    			Pattern ptPayee =Pattern.compile("\\b(payee|name|merchant)\\b");
			    			Pattern ptNumber =Pattern.compile("\\b(number|reference|num|numb)\\b");
			    			
			    			Pattern ptAbbrev =Pattern.compile("\\b(abbrev|abbreviation)\\b");
			    			Pattern ptCreditLine =Pattern.compile("\\b(line\\s*of\\s*credit|credit\\s*line)\\b");
			    			Pattern ptTransactionID =Pattern.compile("\\b(transaction\\s*id|fitid)\\b");
			    			Pattern ptSplitCat =Pattern.compile("^split<.+>");
			
			    			// Header names are matched in lower case and the first matching test
			    			// wins, so order matters: 'Stock Name' is taken as the security name
			    			// before 'stock' can make it a symbol, and 'Credit Line' becomes the
			    			// amount before 'credit' can. 'Amount (-)' reaches the inner tests,
			    			// fails the debit check and becomes debitCol.
			    			String lt = t.toLowerCase();
			    			if (lt.indexOf("date") >= 0) {
			    				// Only the first date column counts, so a later 'Settlement Date'
			    				// column does not replace it.
			    				if (dateCol < 0) dateCol = n;
			    			} else if(ptSplitCat.matcher(lt).find()) {
			    				// A 'Split<Groceries>' header adds a split column: splitting on
			    				// '<' and '>' gives 'Groceries' as its category at index
			    				// supersplits.
			    				supersplits++;
			    				supersplitCol[supersplits] = n;
			    				String[] temp = t.split("[<>]");
			    				splitcat[supersplits] = temp[1];
			    			} else if (ptStockname.matcher(lt).find()) 
			    				secnameCol = n;   
			    			else if(ptCreditLine.matcher(lt).find())
			    				totalCol = n;
			    			else if(ptTransactionID.matcher(lt).find())
			    				idCol = n;
			    			else if(lt.indexOf("action") >= 0){
			    				if(actionCol < 0) actionCol = n;
			    			}else if(ptSymbol.matcher(lt).find())
			    				symbolCol = n;
			    			else if(ptUnits.matcher(lt).find())
			    				unitsCol = n;
			    			else if(ptPrice.matcher(lt).find())
			    				priceCol = n;
			    			else if(ptCredit.matcher(lt).find() && ptDebit.matcher(lt).find())
			    				typeCol = n;
			    			else if(!ptCredit.matcher(lt).find() && lt.indexOf("(+)") < 0){
			    				if(!ptDebit.matcher(lt).find() && lt.indexOf("(-)") < 0){
			    					if(ptTotal.matcher(lt).find())
			    						totalCol = n;
			    					else if(ptCommission.matcher(lt).find())
			    						commissionCol = n;
			    					else if(ptDesc.matcher(lt).find()) {
			    						if(descCol < 0) descCol = n;
			    					}
			    					else if(ptMemo.matcher(lt).find())
			    						commentCol = n;
			    					else if(ptAbbrev.matcher(lt).find())
			    						abbrevCol = n;
			    					else if(lt.indexOf("transfer") >= 0)
			    						transferCol = n;
			    					else if(lt.indexOf("cusip") >= 0)
			    						cusipCol = n;
			    					else if(ptNumber.matcher(lt).find())
			    						numberCol = n;
			    					else if(ptPayee.matcher(lt).find()) {
			    						if (payeeCol < 0) payeeCol = n;
			    					}
			    					else if(ptCleared.matcher(lt).find())
			    						clearedCol = n;
			    					else if(lt.indexOf("category") == 0)
			    						categoryCol = n;
			    					else if(ptBalance.matcher(lt).find())
			    						balanceCol = n;
			    					else if(lt.indexOf("utotal") == 0)
			    						uTotalCol = n;
			    					else if(lt.indexOf("type") >= 0)
			    						typeCol = n;
			    					else if(lt.indexOf("tax related") == 0)
			    						clearedCol = n;
			    					else if(lt.indexOf("tax line") == 0)
			    						symbolCol = n;
			    					else if(lt.equals("split1c"))
			    						lastCol = n - 1;
			    				}
			    				else
			    					debitCol = n;
			    			}
			    			else
			    				creditCol = n;
			    			// lastCol is raised to the highest of the memo, amount and balance
			    			// columns after each header cell.
			    			lastCol = Math.max(lastCol,commentCol);
			    			lastCol = Math.max(lastCol,totalCol);
			    			lastCol = Math.max(lastCol,balanceCol);
			    			// With ten or fewer cells and lastCol inside the row, every column
			    			// counts as fixed, so such files never produce trailing split groups;
			    			// for 8 cells lastCol becomes 7.
			    			if (ntok <= 10 && lastCol < ntok) {
			    				lastCol = ntok-1;
			    			}
			    		}
			    	} else {
			    		// split is decided per cell and only set by the memorized, bank and card
			    		// branches.
			    		split = false;
						// Cells are matched to roles by column index. Because this is an else-if
						// chain, a column assigned to two roles fills only the first.
						if (atype.equalsIgnoreCase("Invst")) {
							if (n == dateCol) {
								date = t;
							}
							else if (n == actionCol) {
								type = t;			        		  				
							}
							else if (n == symbolCol) {
								symbol = t;
							}
							else if (n == clearedCol) {
								cleared = t;
							}
							else if (n == unitsCol) {
								units = t;
							}
							else if (n == priceCol) {
								price = removeChar (t,'$');
							}
							else if (n == totalCol) {
								total = removeChar (t,'$');		
							}
							else if (n == commissionCol) {
								commission = removeChar (t,'$');	
							}
							else if (n == categoryCol) {
								category = t;
							}
							else if (n == commentCol) {
								comment = t;
							}
						   	else if (n == transferCol) {
						   		xferaccount = t;
						   	}
						   	else if (n == cusipCol) {
						   		cusip = t;
						   	}
						   	else if (n == idCol) {
						   		transactionID = t;
						   	}
							// Checked outside the chain because symbolCol may be set to
							// secnameCol, and both fields must then get the value.
							if (n == secnameCol) {
								stockname = t;
							}
						}
						
						else if (atype.equalsIgnoreCase("Memorized")) {
							if (n == typeCol) {
								type = t;
							}
							else if (n == uTotalCol) {
								utotal = removeChar (t,'$');
								
							}
							else if (n == totalCol) {
								total = removeChar (t,'$');	// negative value
								
							}						        	
							else if (n == payeeCol) {
								payee = t;
								
							}			        	
							else if (n == categoryCol) {
								category = t;
								
							}
							else if (n == commentCol) {
								comment = t;
								
							}
							else if (n > lastCol && t.length() > 0) {
								split = true;
							}	
						}
						else if (atype.equalsIgnoreCase("CCard") || atype.equalsIgnoreCase("Bank")) {
							if (n == dateCol) {
								date = t;
							}
							else if (n == numberCol) {
								number = t;			        		  		
							}
							else if (n == payeeCol) {
								payee = t;
							}
							else if (n == clearedCol) {
								cleared = t;
							}
							else if (n == totalCol) {
								total = removeChar (t,'$');			        		  				        		  			
							}
							else if (n == creditCol) {
								total = removeChar (t,'$');			        		  				        		  			
							}
							else if (n == debitCol) {
								// A debit column is turned into a negative amount: '$12.50'
								// becomes '-12.50'.
								total = '-' + removeChar (t,'$');			        		  				        		  			
							}
							else if (n == categoryCol) {
								category = t;
								// With no Category column, the Type column serves as both.
								if (n == typeCol) type = t;
							}
							else if (n == commentCol) {
								comment = t;
							}
							else if (n == typeCol) {
								type = t;
							}
							else if (n == idCol) {
						   		transactionID = t;
							}
							else if (supersplits >= 0) {
								// Header split columns are only examined for cells not already
								// matched by a fixed role.
								for(int c=0; c <= supersplits; c++) {
									if (n == supersplitCol[c] && t.length() > 0) {
										split$[c] = getDouble(t);
									}					
								}
							}
							else if (n > lastCol && t.length() > 0) { 
								// Any nonempty unmatched cell past lastCol starts trailing split
								// parsing for this cell.
								split = true;
							}
						}
						else if (atype.equalsIgnoreCase("Prices")) {
							// Price text is kept as is, because writePrice receives both the text
							// and the parsed value.
							if (n == dateCol) {
								date = t;
							}
							else if (n == symbolCol) {
								symbol = t;
	
							}
							else if (n == priceCol) {
								price = t;
	
							}
						}
						else if (atype.equalsIgnoreCase("Security")) {
							if (n == secnameCol) {
								stockname = t;
	
							}
							else if (n == symbolCol) {
								// Symbols are stored upper-cased so later comparisons against the
								// symbol list match.
								symbol = t.toUpperCase();
							
							}
							else if (n == typeCol) {
								type = t;
							
							}
							else if (n == abbrevCol) {
								abbrev = t;
							
							}
							else if (n == cusipCol) {
								cusip = t;
							
							}
						}
						else if (atype.equalsIgnoreCase("Account")) {
							
							if (n == payeeCol) {
								payee = t;
	
							}
							else if (n == typeCol) {
								type = t;
							
							}
							else if (n == totalCol) {
								total = t;
							}
							else if (n == commentCol) {
								comment = t;
							}
						}		
						else if (atype.equalsIgnoreCase("Cat")) {
							
							if (n == payeeCol) {
								payee = t;
	
							}
							else if (n == typeCol) {
								type = t.toUpperCase();
							}
							else if (n == symbolCol) {
								symbol = t;
							}
							else if (n == commentCol) {
								comment = t;
	
							}							
						}
						
						// columns after the last known one come in groups of category, memo, amount
						if (split && (headers[n] == null || !headers[n].equalsIgnoreCase("ignore"))) {
							// Trailing cells come in groups of three after lastCol: category,
							// memo, amount. With lastCol 5, column 6 is a category and column 7 a
							// memo for slot splcount+1, and column 8 is the amount, which advances
							// splcount only if it looks like money. If the amount does not parse
							// as money, the next group overwrites the same slot.
							int part = (n - lastCol) % 3;
							if (part == 1) {
								splitcat[splcount+1] = t;
							} else if (part == 2) {
								splitmemo[splcount+1] = t;
							} else if (part == 0 && t.matches("^\\$?(-?|\\+?)[\\d]*\\.?\\d{0,2}$")) {
								splcount++;
								split$[splcount] = getDouble(t);
							}
						}
			    	 }  // end of token handling for non-header rows
			    }
			    // No '!Type:' line and no preset label, so the type is guessed from the header
			    // columns just mapped; atype was reset to a single space, so a length under two
			    // means still unknown.
			    if (ntok >= 3 && !havetype) {

			    	// no section heading, so guess the account type from the header line
					String ls = s.toLowerCase();
			    	// With a date column the choice is between ledger, investment and price lists;
			    	// without one it falls to memorized, security, category or account lists.
			    	if (dateCol >= 0) {
			    		if (ntok >= 3) {
			    			// use bankID to determine account type ?
				    		if(qtw.bankID != null){			
			    				// A writer bankID of nine digits whose first two fall in 00–12,
			    				// 21–32, 61–72 or 80 selects Bank; the literal values 'CCard' and
			    				// 'Invst' select those types.
			    				if(qtw.bankID.matches("^((0[0-9])|(1[0-2])|(2[1-9])|(3[0-2])|(6[1-9])|(7[0-2])|80)([0-9]{7})$")){
				    				atype = "Bank";
				     			}
			    				else if(qtw.bankID.equalsIgnoreCase("CCard"))
				    				atype = "CCard";
			    				else if(qtw.bankID.equalsIgnoreCase("Invst"))
				    				atype = "Invst";			    					
			    			} else if (unitsCol >= 0 && priceCol >= 0) {
			    				// Units and price columns make it an investment list whatever the
			    				// action column; a type column stands in for a missing action
			    				// column.
			    				if(actionCol < 0) actionCol = typeCol;
			    				if(actionCol < 0) atype= "";
			    				atype = "Invst";
			    			} else if (symbolCol >= 0 && priceCol >= 0) {
			    				atype = "Prices";	
			    			}		    		
	
			    			// Text clues: check numbers, deposits or withdrawals mean Bank, and
			    			// reference numbers mean CCard.
			    			if(atype.length() < 2) {
			    				Pattern ptCheckNum=Pattern.compile("\\b(check *#|check *no|check *num.*)\\b");
			    				Pattern ptRefNum=Pattern.compile("\\b(ref *#|ref *no|ref *num.*|reference *#|reference *no|reference *num.*)\\b");
			    				Pattern ptBankAction=Pattern.compile("\\b(deposit|withdraw.*)\\b");
				    			if(ptCheckNum.matcher(ls).find() || ptBankAction.matcher(ls).find()) 
				    				atype ="Bank";
				    			else if(ptRefNum.matcher(ls).find()) 
				    				atype = "CCard";
				    			
				    			// Last resort: 'transaction', 'type' or 'name' anywhere in the
				    			// header means Bank, otherwise CCard.
				    			if(atype.length() < 2) { 
				    				// if we still don't know the type then make a reasonable guess based on header names
				    				if(ls.contains("transaction") || ls.contains("type") || ls.contains("name")) 
				    					atype = "Bank";
				    				else
				    					atype = "CCard";
				    			}
			    			}
			    		}
			    	} else if (totalCol >= 0) {
			    		// No date but an amount column: a memorized transaction list.
			    		atype = "Memorized";
			    		
				    } else if (symbolCol >= 0) {
				    	atype = "Security";
				    } else if (ls.indexOf("category") >= 0) {
				    	atype = "Cat";				    	
				    } else {
				    	atype = "Account";
				    }
		  
			    	// The header row is still unvalidated here; it continues on into the header
			    	// checks below in this same pass.
			    	havetype = true;
					if (atype.equalsIgnoreCase("CCard") || atype.equalsIgnoreCase("Bank") || atype.equalsIgnoreCase("Invst") || atype.equalsIgnoreCase("Memorized")) { 
						qtw.startAccount(atype,accountnamelocal,FID,bankID,accountID,status);												
					}
					startSectionInfo();							
			    } 

			    // Data rows go to the first branch; a row of two or more cells before a header is
			    // accepted goes to header validation in the else.
			    if (haveheader || ntok < 2) {   
			    	
			    	if (haveheader) {
			    		// if there's no date or total we can't process this, other tests are in each section
				    	if(atype.equalsIgnoreCase("CCard") || atype.equalsIgnoreCase("Bank") || atype.equalsIgnoreCase("Invst") || atype.equalsIgnoreCase("Prices")) {
				    		// Rows of dated types with no readable date are dropped without
				    		// counting them as skipped; a good date also fills qdate and the day,
				    		// month and year strings.
				    		if (!getDate (date)) {
				    			continue;
				    		}
				    		// Unparsable or empty amounts become 0, which later checks treat as
				    		// missing.
				    		dtotal = getDouble(total);									
				    	}

		    		}

			    	// Rows are only written while a header is accepted and the writer accepted the
			    	// section.
			    	if (!haveheader || !writeable) {
			    		// nothing to write without a header or an open section
			    		continue;
			    	} else if (atype.equalsIgnoreCase("Invst")) {   
						// it's already been determined that we are ready to parse investment fields
						if(type.matches("^\\d+$")) type = "";
						
						// strip leading asterisks from the description
						comment = comment.replaceAll("^\\*+", "");
						// A purely numeric action was cleared just above, so it is inferred from
						// the description below.
						String lm = comment.toLowerCase();				
							
						// reinv comes from the description or an action of exactly 'reinv', and
						// decides between plain and reinvested forms of dividends, interest and
						// gains.
						boolean reinv = ptReinvest.matcher(lm).find() || type.toLowerCase().equals("reinv"); // reinvested
							
						// A short or 'other' action is inferred from the description, checked in
						// order buy, sell, dividend, expense, income, transfer, reinvest, then
						// cash words.
						if (type.length() < 3 || type.toLowerCase().equals("other")) {
							type = "";								
							if (ptBuy.matcher(lm).find()) {
								type = "Buy";
							} else if (ptSell.matcher(lm).find()) {
								type = "Sell";							
							} else if (ptDividend.matcher(lm).find()) {
								type = !reinv? "Div" : "ReinvDiv";
							} else if (ptExp.matcher(lm).find()) {
								type = "MiscExp";
							} else if (ptInc.matcher(lm).find()) {
								type = "MiscInc";
							} else if (ptJournal.matcher(lm).find() || ptTransfer.matcher(lm).find()) {
								// A journal entry with no symbol is plain cash; otherwise the
								// direction words decide between cash moves (XOut/XIn) and share
								// moves (ShrsOut/ShrsIn).
								if (ptJournal.matcher(lm).find() && symbol.length() == 0) {
									type = "Cash";
								} else if (ptOut.matcher(lm).find() || ptTransferout.matcher(lm).find()) {
									type = symbol.length() == 0 ? "XOut" : "ShrsOut";
								} else if (ptIn.matcher(lm).find() || ptTransferin.matcher(lm).find()) {
									type = symbol.length() == 0 ? "XIn" : "ShrsIn";
								} else {										
									status.append(i + ": " + month + "-" + day + "-" + year + " SKIPPED - No transfer direction found\n");
									skip++;
									continue;
								}														
							} else if (reinv) {
								type = "ReinvDiv";
							} else if (ptCash.matcher(lm).find() || ptMargin.matcher(lm).find() || ptExp.matcher(lm).find() || ptInc.matcher(lm).find()) {
								type = "Cash";
							}
								
							// Capital gain wording overrides whatever was inferred: 'long term
							// dividend' becomes CGLong, or ReinvLG when reinvested.
							if(ptLongterm.matcher(lm).find()){ // long-term capital gain
								type = !reinv? "CGLong" : "ReinvLG";
							} else if(ptShortterm.matcher(lm).find()){ // short-term capital gain									
								type = !reinv? "CGShort" : "ReinvSh";
							}	

							// Nothing matched, so the row cannot be classified.
							if(type.length() < 3){	
								status.append(i + ": " + month + "-" + day + "-" + year + " SKIPPED - No investment action found\n");
								skip++;
								continue;		
							}
						}
							
						// Normalizes the action text, given or inferred, to the names
						// QIFInvActions looks up. 'Bought' becomes Buy; 'XOut' matches the out
						// pattern and stays XOut, or becomes ShrsOut if a security is named; names
						// no pattern matches, such as 'CGLong', pass through unchanged.
						String lt = type.toLowerCase();
						boolean havestock = stockname.length() > 0 || symbol.length() > 0;
								
						if (ptBuy.matcher(lt).find()) {
							type = "Buy";
						} else if (ptSell.matcher(lt).find()) {
							type = "Sell";
						} else if (ptDividend.matcher(lt).find()) {
							type = !reinv? "Div" : "ReinvDiv";
						} else if (ptInterest.matcher(lt).find()) {
							type = !reinv? "IntInc" : "ReinvInt";
						} else if (ptOut.matcher(lt).find() || ptTransferout.matcher(lt).find()) {
							type = havestock ? "ShrsOut" : "XOut";
				        } else if (ptIn.matcher(lt).find() || ptTransferin.matcher(lt).find()) {
				        	type = havestock ? "ShrsIn" : "XIn";
				        } else if (ptCash.matcher(lt).find()) {
				        	type = "Cash";
						} else if (ptMargin.matcher(lt).find()) {
							type = "MargInt";
						} else if (ptInc.matcher(lt).find()) {
							type = "MiscInc";
						} else if (ptExp.matcher(lt).find()) {
							type = "MiscExp";
						} else if (ptJournal.matcher(lt).find() || ptTransfer.matcher(lt).find()) {
							// take the transfer direction from the description
							if (ptOut.matcher(lm).find()) {
								// A journal or transfer action takes its direction from the
								// description.
								type = havestock ? "ShrsOut" : "XOut";
							} else if (ptIn.matcher(lm).find()) {
								type = havestock ? "ShrsIn" : "XIn";
							} else if (ptInc.matcher(lm).find()) {
								type = "MiscInc";
							} else if (ptExp.matcher(lm).find()) {
							type = "MiscExp";
							} else if (havestock && !symbol.equalsIgnoreCase("cash")) {
								// A security other than 'cash' with no direction cannot be written
								// as a share move.
								status.append(i + ": " + month + "-" + day + "-" + year + " SKIPPED - No transfer direction found\n");
								skip++;
								continue;
							} else type = "Cash";
						}
						
						// cash entries described as fees or income become expense or income
						if(type.equals("Cash")) {
								// Cash entries worded as fees or as income become expense or
								// income.
								if (ptExp.matcher(lm).find()) {
									type = "MiscExp";
								} else if (ptInc.matcher(lm).find()) {
									type = "MiscInc";
								}
						}
								
						// Dividend types become capital gain types when either the action or the
						// description mentions long or short term.
						if(type.indexOf("Div") >= 0){		
							if(ptLongterm.matcher(lt).find() || ptLongterm.matcher(lm).find())
								type = reinv ? "ReinvLG" : "CGLong"; // long-term capital gain
							else if(ptShortterm.matcher(lt).find() || ptShortterm.matcher(lm).find())
								type = reinv ? "ReinvSh" : "CGShort"; // short-term capital gain								
						}								
							
						// OPTIONAL sanity checks
						String llt = type.toLowerCase();				
						// convert fund buy/sell to money market when describe money market, e.g., Sweep Money Market Fund, Sweep/MM Cash
						if((llt.indexOf("buy")==0 || llt.indexOf("sell")==0) && symbol.length()==0 && (ptMoneyMarket.matcher(lm).find() || ptMoneyMarket.matcher(lt).find())) {
							// Money market buys and sells without a symbol are given a fixed
							// symbol so they are written against one security.
							symbol = "Money Market";
						}
									
						if (dtotal < 0 && !type.equals("Cash")) dtotal = -dtotal; // always keep total positive except for cash amount
							
						// Missing units count as 0; a missing price is 1 for money market entries
						// and 0 otherwise.
						if (units.length() > 0) dunits = getDouble(units); else dunits = 0;		
						if (price.length() > 0) dprice = getDouble(price);
						else if (ptMoneyMarket.matcher(llt).find() || ptMoneyMarket.matcher(lm).find()) dprice = 1;
						else dprice = 0;	
							
						// A given commission is used as is; otherwise it is estimated from units,
						// price and total.
						if (commission.length() > 0) dcomm = getDouble(commission);
						else if(dunits > 1 && dprice > 1) {
							// estimate the commission as the difference to the total
							dcomm = (dunits * dprice) - dtotal; // dunits*dprice is shares times price					
							// Estimates under 1 are dropped: units 10 at price 25 against total
							// 245 gives 5, while a total of 255 gives -5, which becomes 0.
							if(dcomm < 1) dcomm = 0;
						}
						else dcomm = 0;
						
						QIFInvActions.QIFInvAction act = null;
						// Action names of two characters or fewer are not looked up and end as
						// invalid.
						if(llt.length() > 2) act = QIFInvActions.lookup(llt);

						// act supplies the flags used below: sfactor for the sign of units, stock
						// for whether a security is needed, total and quantity for required
						// amounts.
						if(act==null) {
							status.append(i + ": " + month + "-" + day + "-" + year + " SKIPPED - Invalid investment action '"+type+"'\n");
							skip++;
							continue;		
						}
						
						// negative numbers mean sales etc so make positive unless sfactor is negative
						if(dunits < 0 && act.sfactor < 0) dunits = -dunits;
						
						// if any two of those three are 0 then we can compute the third
						// if only one of those three is 0 then we can do nothing
						if(dprice <= 0 && dunits > 0 && dtotal > 0) dprice = (dtotal - dcomm) / dunits;
						// Each of price, units and total is derived only when the other two are
						// positive. Units 10 and total 1005 with commission 5 give price 100;
						// order matters, since a price derived on the first line cannot then be
						// used to derive units.
						if(dunits <= 0 && dprice > 0 && dtotal > 0) dunits = (dtotal - dcomm) / dprice;
						if(dtotal <= 0 && dunits > 0 && dprice > 0) dtotal = dunits * dprice;

						// derive the security name from the description if none was given
						if(act.stock){							
							// Without a security name, one is cut from a description of five or
							// more characters; transpos is where the action keyword starts in it.
							if (stockname.length() <= 0 && comment.length() >= 5) {
								int transpos=-1;
								Matcher matcher = null;
								if (type.equalsIgnoreCase("Buy") && (matcher = ptBuy.matcher(lm)).find()) {
									transpos = matcher.start();
								} else if (type.equalsIgnoreCase("Sell") && (matcher = ptSell.matcher(lm)).find()) {
									transpos = matcher.start();
								} else if ((type.equalsIgnoreCase("Div") || type.equalsIgnoreCase("ReinvDiv")) && (matcher = ptDividend.matcher(lm)).find()) {
									transpos = matcher.start();
								} else if ((type.equalsIgnoreCase("ReinvDiv")) && (matcher = ptReinvest.matcher(lm)).find()) {
									transpos = matcher.start();
								} else if ((type.equalsIgnoreCase("ShrsIn") || type.equalsIgnoreCase("ShrsOut")) && (matcher = ptTransfer.matcher(lm)).find()) {
									transpos = matcher.start();
								} else if (type.equalsIgnoreCase("ShrsIn") && (matcher = ptTransferin.matcher(lm)).find()) {
									transpos = matcher.start();
								} else if (type.equalsIgnoreCase("ShrsOut") && (matcher = ptTransferout.matcher(lm)).find()) {
									transpos = matcher.start();
								} else if ((type.equalsIgnoreCase("CGShort")||type.equalsIgnoreCase("ReinvSh")) && (matcher = ptShortterm.matcher(lm)).find()) {
									transpos = matcher.start();
								} else if ((type.equalsIgnoreCase("CGLong")||type.equalsIgnoreCase("ReinvLg")) && (matcher = ptLongterm.matcher(lm)).find()) {
									transpos = matcher.start();
								}
								
								// now look for other words that are not part of the security name
								Matcher dmatcher;
								// Positions of the first date, number and filler word in the
								// description, -1 when absent.
								int datepos = (dmatcher = ptDate.matcher(lm)).find() ? dmatcher.start() : -1;
								Matcher nmatcher;
								int numbpos = (nmatcher = ptValue.matcher(lm)).find() ? nmatcher.start() : -1;
								Matcher fmatcher;
								int fillerpos = (fmatcher = ptFiller.matcher(lm)).find() ? fmatcher.start() : -1;

								// When the action keyword leads the description, all keyword,
								// reinvest, date, number and filler matches are removed and the
								// rest is upper-cased.
								if(transpos == 0) {	// if in the front then it's not part of the name									
									stockname = matcher.replaceAll("");
									if((matcher = ptReinvest.matcher(stockname)).find()) stockname = matcher.replaceAll("");	// remove possible leftover re-invested									
									if((dmatcher = ptDate.matcher(stockname)).find()) stockname = dmatcher.replaceAll("");
									if((nmatcher = ptValue.matcher(stockname)).find()) stockname = nmatcher.replaceAll("");
									if((fmatcher = ptFiller.matcher(stockname)).find()) stockname = fmatcher.replaceAll("");	
									stockname = stockname.toUpperCase();									
								} else if((transpos < 0 || transpos > 2) && (datepos < 0 || datepos > 2) && (numbpos < 0 || numbpos > 2)) {
									// Otherwise the name is the description up to the earliest
									// keyword, date, number or filler, provided none of the first
									// three starts within its first three characters. 'Apple Inc
									// Buy 10 shares' gives transpos 10 and a number at 14, so the
									// name becomes 'Apple Inc' after trimming.
									int min = comment.length();
									if(transpos>0) min = Math.min(min,transpos);
									if(datepos>0) min = Math.min(min,datepos);
									if(numbpos>0) min = Math.min(min,numbpos);
									if(fillerpos>0) min = Math.min(min,fillerpos);
									stockname = comment.substring(0,min);									
								}
								// Colons, semicolons and parentheses are removed from whatever
								// name was found.
								stockname = stockname.replaceAll("[:;\\(\\)]", "").trim();
							}
							
							// The symbol doubles as the name when none was found, and a name of
							// five characters or fewer doubles as the symbol.
							if (stockname.length() == 0) { 
								stockname = symbol;
							}

							if (symbol.length() == 0 && stockname.length() <= 5) {
								symbol = stockname;
							}

							if (stockname.length() == 0 && symbol.length() == 0) {
								status.append(i+": "+month+"-"+day+"-"+year+" SKIPPED - No security name found\n");
								skip++;
								continue;			        				
							}
							
							// A matching entry in stockSymbols replaces the name, CUSIP and
							// security type; when several match, the last one wins.
							if(symbol.length() <= 5 && stockSymbols != null){
								for (StockSymbol sec : stockSymbols) { 
									if(sec.symbol.equals(symbol)) {
										stockname=sec.name;
										cusip=sec.cusip; // cusip is supplied from stocksymbols
										stocktype = sec.type;
									}
								}
							}
									
							// Two fixed money fund symbols always get fixed display names,
							// overriding any list lookup.
							if(symbol.compareTo("SWZXX") == 0)
								stockname ="Schwab Adv Csh Resrv Prem";
							if(symbol.compareTo("SWCXX") == 0)
								stockname ="Schwab CA Muni Money Fund";
							}

							// These checks hold for every investment action, with or without a
							// security: a required amount must be at least 0.01 in size and a
							// required quantity must be positive.
							if (act.total && Math.abs(dtotal) < 0.01) {
								status.append(i+": "+month+"-"+day+"-"+year+" SKIPPED - No amount found\n");
								skip++;
								continue;
							}
							
							if(act.quantity && dunits <= 0){
								status.append(i+": "+month+"-"+day+"-"+year+" SKIPPED - No share quantity found\n");
								skip++;
								continue;
							}									
	
							// write status line including security name if applicable
							status.append(i+": "+month+"-"+day+"-"+year+" "+type+" "+stockname+"\n");
							
							// The row is written with the derived price, units, commission and
							// total, and with the preset cash account when one applies.
							qtw.writeInvestment(qdate, transactionID, act, stockname,symbol, cusip, stocktype, 
									category, xferaccount, xfercashaccount, myxferaccount, cleared, comment, dprice, dunits, dcomm, dtotal);
						
					} else if (atype.equalsIgnoreCase("CCard") || atype.equalsIgnoreCase("Bank") || atype.equalsIgnoreCase("Memorized")) {

							// some banks put debits as positive instead of negative
							if(type.equalsIgnoreCase("debit") && total.indexOf("-") < 0) {
								// A 'debit' type with an unsigned amount is made negative in both
								// the text and the value.
								total = "-"+total;
								dtotal = -dtotal;
							}
									
							// are there any splits?
							int supsplcount = 0;
							// Counts header split columns that carry a nonzero amount, but only
							// when there are two or more such columns; NaN slots fail the 0.005
							// test because any comparison with NaN is false.
							if (qtw.doSplits && supersplits > 0) {
								int last = 0;
								for (int kk=0; kk <= supersplits; kk++) {
									if (split$[kk] != Double.NaN && Math.abs(split$[kk]) > 0.005) {
										supsplcount++;	
										last = kk;
									}
								}	
								// See if the main and only split should be the total amount
								if (supsplcount == 1 && Math.abs(split$[last] - dtotal) < 0.005){
									if(category.length() < 1)
										category = splitcat[last];
									supsplcount=0;
								}	
							}
														
							// The status line is left open when column splits follow, and is
							// finished with the split count after they are written.
							if(atype.equalsIgnoreCase("Memorized"))
								status.append(i+": "+payee+" --> "+category+"  $"+total+(supsplcount > 0 ? "" : "\n"));
							else
								status.append(i+": "+month+"-"+day+"-"+year+" "+payee+"  $"+total+(supsplcount > 0 ? "" : "\n"));
							
							// Memorized lists and bank or card ledgers use different writer calls
							// but share the split handling below.
							if(atype.equalsIgnoreCase("Memorized")) // write a memorized transactions
								qtw.writeMemorized(type, payee, category, null, total, comment, dtotal);
							else
								qtw.writeBank (qdate, transactionID, payee, category, null, cleared, number, comment, dtotal);							

							// write any splits
							if (qtw.doSplits) {
								// Header split columns win over trailing groups: they are written
								// with their header category and no memo, while trailing groups
								// carry both category and memo.
								if (supsplcount > 0) { // handle splits that are columns
									for (int kk=0; kk <= supersplits; kk++) {
										if (split$[kk] != Double.NaN && Math.abs(split$[kk]) > 0.005) {
											qtw.writeSplit(split$[kk], splitcat[kk], null, "");
										}
									}
									status.append(", with "+supsplcount+" splits\n");
								} else if (splcount >= 0) {	// split information from other fields on the line
									for (int kk=0; kk <= splcount; kk++) {
										if (split$[kk] != Double.NaN) {
											qtw.writeSplit(split$[kk], splitcat[kk],null,splitmemo[kk]);
										}
									}
									status.append("     ..."+(splcount+1)+" splits\n");
								}
							}
							// writeEOR closes the record after the main line and any splits.
							qtw.writeEOR();
					}  // end of bank
						
					// A price row is written only if the price parses to more than 0.
					if (atype.equalsIgnoreCase("Prices")) {
						dprice = getDouble (price);
						if (dprice> 0) { 
							qtw.writePrice (qdate, symbol, price, dprice);
						} else {
							status.append(i+": "+month+"-"+day+"-"+year+" SKIPPED - Invalid security price\n");
							skip++;
							continue;			
						}
					}

					if (atype.equalsIgnoreCase("Cat")) {	
						// use the char T, a tax line or a description to fill in the tax-related flag
						boolean taxrelated = cleared.indexOf("T") == 0 || symbol.length() > 2 || comment.length() > 2;
						qtw.writeCategory(payee,type,taxrelated,symbol,comment);
						status.append("Created category "+payee+"\n");
					}

					if (atype.equalsIgnoreCase("Account")) {	
						qtw.writeAccount(payee,type,comment,total,dtotal);
					}			
					
					// Each security is written and, if its symbol is new, added to stockSymbols,
					// so later investment rows in the same run can look up its name and CUSIP.
					if (atype.equalsIgnoreCase("Security")) {	
						qtw.writeSecurity(stockname,symbol,cusip,type,abbrev,0);
						if(stockSymbols != null){
							boolean found = false;
							for (StockSymbol sec : stockSymbols) { 
								if(sec.symbol.equals(symbol)) {
									found = true;
									break;
								}
							}
							// Symbols are compared exactly, so the same symbol in different case
							// is added again.
							if(!found) {
								stockSymbols.add(new StockSymbol(stockname,symbol,cusip,type));
							}				
						}
					}			
				} else { 
					// comma delimited header line
					badheader = true;
					

					// HEADER KEYWORDS FOUND.  See if we have matches for all the headings needed
					if (atype.equalsIgnoreCase("Invst")) {
						// Header validation: every 'break' below leaves the read loop, and Convert
						// returns badret[0], so one incomplete header stops the whole conversion.
						// Investment headers need date, amount, units and price columns.
						if (dateCol < 0 || totalCol < 0 || unitsCol < 0 || priceCol < 0) {
							status.append("Incomplete header for investment account\n");
							// secnameCol symbolCol optional but good to have one of them
							break;  // not a Quicken header
						}			
						// The action column falls back to the type column, then to the description
						// column; a header with neither action nor memo is refused.
						if(actionCol < 0 && typeCol >= 0) actionCol = typeCol; // use type as action
						if(actionCol < 0 && descCol >= 0) actionCol = descCol; // hopefully will be action
						
						if (actionCol < 0 && commentCol < 0) {
							status.append(i+": Incomplete header for investment account\n");
							// secnameCol symbolCol optional but good to have one of them
							break;  // not a Quicken header
						}
						// The security name column also serves as symbol when there is no symbol
						// column and it is not the first column.
						if(symbolCol < 0 && secnameCol > 0) symbolCol = secnameCol;
						if(commentCol < 0 && actionCol >= 0 && descCol >= 0) commentCol = descCol;  
					}
					
				
					// Each list type has its own required columns; category lists may use a
					// category column in place of the name column.
					if (atype.equalsIgnoreCase("Prices") && (dateCol < 0 || symbolCol < 0 || priceCol < 0)) {
						status.append("Incomplete header for security prices\n");
						break;  // not a Quicken header
					}
					if (atype.equalsIgnoreCase("Security") && (symbolCol < 0  || secnameCol < 0)) {
						status.append(i+": Incomplete header for security list\n");
						break;  // not a Quicken header
					}

					if (atype.equalsIgnoreCase("Account") && (payeeCol < 0)) {
						// comment optional
						status.append(i+": Incomplete header for account list\n");
						break;  // not a Quicken header
					}
					
					if (atype.equalsIgnoreCase("Cat") && (payeeCol < 0)) {
						if(categoryCol < 0){
							status.append(i+": Incomplete header for account list\n");
							break;  // not a Quicken header
						} else
							payeeCol=categoryCol;
					}
					
					if (atype.equalsIgnoreCase("Account") && (payeeCol < 0)) {
						// comment optional
						status.append(i+": Incomplete header for account list\n");
						break;  // not a Quicken header
					}	
					
					if (atype.equalsIgnoreCase("Memorized") && (totalCol < 0)) {
						// comment optional
						status.append(i+": Incomplete header for memorized transactionst\n");
						break;  // not a Quicken header
					}					

					if (atype.equalsIgnoreCase("CCard") || atype.equalsIgnoreCase("Bank")) {
						// && binds before ||, so the header fails when there is no date, or when
						// there is no amount column and credit and debit columns are not both
						// present. Date, credit and debit with no amount pass.
						if (dateCol < 0 || totalCol < 0 && (creditCol < 0 || debitCol < 0)) {
							// payeeCol symbolCol optional but good to have at least one
							status.append(i+": Incomplete header for transaction list\n");
							break;  // not a Quicken header
						}
						// When the type column also becomes the category, the cell loop fills both
						// fields from it.
						if(categoryCol  < 0 && typeCol >= 0) categoryCol = typeCol; // fill in other fields based on header
					}
				
					
					// From here the header is accepted and every later row in the section is
					// treated as data.
					haveheader = true;
					badheader = false;
					
					// Payee falls back to the description, then to the memo; the column taken is
					// cleared from its old role so the same cell is not read twice.
					if (atype.equalsIgnoreCase("CCard") || atype.equalsIgnoreCase("Bank") || atype.equalsIgnoreCase("Memorized")) {
						if(payeeCol < 0){
							payeeCol = descCol; // if no payee use description instead
							descCol = -1;
							if(payeeCol < 0){
								payeeCol = commentCol; // if no payee and no descr use comment instead
								commentCol = -1;
							}
						}
				    	if(typeCol < 0 && actionCol > 0) typeCol = actionCol;  // always treat action as type
					}
										
					// A missing memo uses the description, or for credit cards the reference
					// number.
					if(commentCol < 0){
						if(descCol > 0){
							commentCol = descCol; // If no comment and description then use the description
							descCol = -1;
						} else if (atype.equalsIgnoreCase("CCard") && numberCol > 0){ // use reference number if all else fails
							commentCol = numberCol;
							numberCol = -1;
						}
					}					
					
					if (haveheader) {
						// A shallow copy of the token array, so later rows overwriting tokens do
						// not change the header names used for 'ignore' checks.
						headers = tokens.clone();
						if (atype.equalsIgnoreCase("CCard") || atype.equalsIgnoreCase("Bank") || atype.equalsIgnoreCase("Memorized")) {		
							// report the column assignments for bank, credit card and memorized lists only
							if(dateCol >= 0) status.append("    Using column "+dateCol+" ("+tokens[dateCol]+") for Date\n");
							if(typeCol >= 0) status.append("    Using column "+typeCol+" ("+tokens[typeCol]+") for Type\n");
			    			if(numberCol >= 0) status.append("    Using column "+numberCol+" ("+tokens[numberCol]+") for Number\n");
							if(payeeCol >= 0) status.append("    Using column "+payeeCol+" ("+tokens[payeeCol]+") for Payee\n");
							if(categoryCol >= 0) status.append("    Using column "+categoryCol+" ("+tokens[categoryCol]+") for Category\n");
							if(totalCol >= 0) status.append("    Using column "+totalCol+" ("+tokens[totalCol]+") for Amount\n");
							if(creditCol >= 0) status.append("    Using column "+creditCol+" ("+tokens[creditCol]+") for Credits\n");
							if(debitCol >= 0) status.append("    Using column "+debitCol+" ("+tokens[debitCol]+") for Debits\n");
							if(commentCol >= 0) status.append("    Using column "+commentCol+" ("+tokens[commentCol]+") for Memo\n");
					    	// The listing uses the header text of each mapped column so the column
					    	// choices can be checked in the status output.
					    	if (supersplits > 0) {
			   					for (int kk=0; kk <= supersplits; kk++) {
			   						status.append("    Using column "+supersplitCol[kk]+" ("+tokens[supersplitCol[kk]]+") for Category"+splitcat[kk]+"\n");
			   					}
			   				} else {
			   					status.append("    Using column "+(lastCol+1)+" as the start of any Splits\n");
			   				}
						}
					}
			    }
				
			} catch (IOException e){
				// A failed read prints the error and ends the conversion without closing the
				// writer output.
				System.out.println("IOExeception: "+e.getMessage());
				e.printStackTrace();
				return badret[0];	// a failed read ends the conversion
			}			
		}
		
		// an incomplete header stops the conversion
		return badret[0];
	}
	
	private void startSectionInfo() {
		writeable = qtw.startSection(atype);
		if (writeable) {
			String aname = qtw.getAccountname();
			if (aname == null) aname = "";
			if (haveheader) {
				if(atype.equalsIgnoreCase("Prices"))
					status.append("Starting Price Data at line "+i+"\n");
				else if(atype.equalsIgnoreCase("Cat"))
					status.append("Starting Category List at line "+i+"\n");
				else if (atype.equalsIgnoreCase("Security"))
					status.append("Starting Security List at line "+i+"\n");
				else if (atype.equalsIgnoreCase("Account"))
					status.append("Starting Account List at line "+i+"\n");
				else
					status.append("Starting section "+atype + ":" + aname+ " at line "+i+"\n");
			} else {
				status.append(i+": Starting section "+atype + ":" + aname+ " at line "+i+"\n");
			}
			startline = i+1;
			startskip = skip; 
		} else { // skip over this section
			status.append(qtw.sectionreason+"\n");
		}		
	}
	
	/**
	 * Prints a per-section summary only if the section was written and had a header, then ends any
	 * open account and always ends the section, so it must run once per section before the next
	 * one starts.
	 */
	private void endSectionInfo() {
		if (writeable && haveheader) {
			String aname = qtw.getAccountname();
			if (aname == null) aname = "";
			status.append("Finished ");
			if (atype.equalsIgnoreCase("Prices")) {
				status.append("Prices: "+(i - startline)+" prices, "+(skip-startskip)+" Skipped\n\n");
			} else if (atype.equalsIgnoreCase("Cat")) {
				status.append("Categories: "+(i - startline)+" categories, "+(skip-startskip)+" Skipped\n\n");
			} else if (atype.equalsIgnoreCase("Security")) {
				status.append("Securities: "+(i - startline)+" securities, "+(skip-startskip)+" Skipped\n\n");
			} else if (atype.equalsIgnoreCase("Account")) {
				status.append("Accounts: "+(i - startline)+" accounts, "+(skip-startskip)+" Skipped\n\n");
			} else {
				status.append("Account "+aname+": "+(i - startline)+" Lines, "+qtw.tcount+" Transactions, "+(skip-startskip)+" Skipped\n\n");
			}
			// Clearing the name stops the next section from reusing it when its '!Type:' line
			// gives none.
			accountnamelocal = null;
		}
		if (qtw.inaccount) {
			qtw.endAccount();
		}
		qtw.endSection();
	}

	/**
	 * Parses a money or percent cell: commas and '$' are removed, a leading '(' marks a negative,
	 * and a trailing '%' divides by 100. '(1,234.50)' gives -1234.5, '12.5%' gives 0.125; empty or
	 * unparsable text gives 0.
	 */
	@Override
	public double getDouble(String s) {
		if (s.length() < 1)	return 0; 
		try { 
			s = removeChar(s, ',');  
			s = removeChar(s, '$');
			boolean negative = false;
			// Parentheses count as a minus sign only when '(' is the first character.
			if(s.indexOf('(') == 0) {
				s = removeChar(s,'(');
				s = removeChar(s,')');
				negative = true;
			}
			boolean percent = false;				
			if(s.indexOf('%') == s.length()-1) {
				percent = true;
				s = s.substring(0,s.length()-1);
			}			
			double d = Double.parseDouble(s.trim());
			if(percent) d = d / 100;
			if(negative) d = -d;
			return d;
		}
		catch (NumberFormatException e) { return 0; }
	}

	/**
	 * Parses a date cell into qdate and the day, month and year strings, returning false for
	 * anything unreadable or outside 1970–2060. The header scan also calls it to spot data rows,
	 * so it changes qdate there as well.
	 */
	private boolean getDate (String date) {
		if (date == null) { 
			return false; 
		}
		date.trim();
		// Strings under eight characters are refused, so short forms such as 3/5/24 (six
		// characters) never count as dates.
		if (date.length() < 8) {
			return false;
		}
		// reduce a datetime to just the date
		if (date.length() > 12) date = date.substring(0,11);
		// A date with a time is cut to its date: '2024-03-15 10:30:00' becomes '2024-03-15 ' and
		// then '2024-03-15' at the first space.
		int j = date.indexOf(' ');
		if (j > 0) date = date.substring(0,j);
		j = date.indexOf('-');
		int k;
		try {
			// A dash at index 4 means year first: '2024-03-15' gives year 2024, month 3 and day
			// 15.
			if (j == 4) { // yyyy-mm-dd
				year = date.substring(0,j);
				k = date.indexOf('-',j+1);
				month = date.substring(j+1,k);
				qdate.month = getInt(month);
				day = date.substring(k+1);
			} else if (j < 0) {  // mm/dd/yyyy
				// With no dash, slashes must follow a one- or two-digit month: '3/15/2024' gives
				// month 3, day 15 and year 2024.
				j = date.indexOf('/');
				if (j < 0 || j > 2) {
					return false;
				}
				month = date.substring(0,j);
				qdate.month = getInt(month);
				k = date.indexOf('/',j+1);  // mm/dd/yyyy
				if (k < 0) {
					return false;
				}
				day = date.substring(j+1,k);
				year = date.substring(k+1);
			} else {  // dd-mmm-yy
				// A dash elsewhere means day first: '15-Mar-24' gives day 15, month text 'mar' and
				// year 24.
				day = date.substring(0,j);
				k = date.indexOf('-',j+1);
				if (k < 0) {
					return false;
				}
				month = date.substring(j+1,k).toLowerCase();
				qdate.month = getInt(month);
				// A three-letter lower-cased month name overrides the numeric parse; full names
				// such as 'march' are not matched.
				if(month.equals("jan")) qdate.month = 1;
				else if(month.equals("feb")) qdate.month = 2;
				else if(month.equals("mar")) qdate.month = 3;
				else if(month.equals("apr")) qdate.month = 4;
				else if(month.equals("may")) qdate.month = 5;
				else if(month.equals("jun")) qdate.month = 6;
				else if(month.equals("jul")) qdate.month = 7;
				else if(month.equals("aug")) qdate.month = 8;
				else if(month.equals("sep")) qdate.month = 9;
				else if(month.equals("oct")) qdate.month = 10;
				else if(month.equals("nov")) qdate.month = 11;
				else if(month.equals("dec")) qdate.month = 12;
				year = date.substring(k+1);
			}
		} catch (StringIndexOutOfBoundsException e) { return false; }
		// Two-digit years pivot at 60: 24 becomes 2024 and 85 becomes 1985, while four-digit years
		// pass through.
		qdate.day = getInt(day);
		qdate.year = getInt(year);
		if (qdate.year < 60) qdate.year += 2000;
		else if (qdate.year < 100) qdate.year += 1900;

		if (qdate.day < 1 || qdate.day > 31) {
			return false;
		}
		if (qdate.month < 1 || qdate.month > 12) {
			return false;
		}

		// Only years from 1970 to 2060 are accepted, which also rejects cells that merely look
		// like dates.
		if (qdate.year < 1970 || qdate.year > 2060) {
			return false;
		}
		return true;	
	}
	
	/**
	 * Drops trailing commas left by empty trailing cells: 'a,b,,,' becomes 'a,b', and a line of
	 * only commas becomes empty. Null and one-character lines are returned unchanged.
	 */
	private String stripTrailingCommas(String s) {
		if (s != null && s.length() > 1) {
			do {
				if (s.substring(s.length()-1).equals(",")) {
					s = s.substring(0,s.length()-1);
					if (s.equals(",")) {
						s = "";
						break;
					}
					continue;
				}		
				break;
			} while (true);
		}
		return s;
	}

	// if this is a multiple line field, pad the front with the previous token
	// we can only have one of these at a time because you have to close the first one before using a comma
	private int getTokens(String s, String[] toks, int offset) {
		// Splits one line into toks and returns the cell count, or the negative count when a
		// quoted field is still open at the end of the line. Each remaining piece is trimmed
		// first, so a quote only starts a quoted field when it is the first non-blank character.
		int ntok = 0;
		int q1,q2,cc;
		boolean intoken;
		int next = 0;
		// -offset-1 is the index of the open field, whose text is put back with its opening quote
		// before the new line; the line break itself is not kept. 'a,"hello' returns -2, and the
		// next line 'world",b' is read as '"helloworld",b', filling toks[1] and toks[2] and
		// returning 3.
		if (offset < 0) { // multiline parsing
			ntok = -offset - 1;
			s = "\""+toks[ntok] + s;
		}
		while (s.length() > 0) {
				
			s = s.trim();
			int start,end;
			int len = s.length();  // length of the remaining string
			if (len == 0) {    // get out if nothing left
				break;
			}
	
			// look for a leading quote
			q1 = s.indexOf('"');
			q2 = q1;
			// Quoted field: search for the closing quote starting just after the opening one.
			if (q1 == 0) {  
				// we have a double-quote at the start of this string
				// find the end quote
				intoken = true;
				start = q1+1;
				next = start;
				while(intoken) {
					q2 = s.indexOf('"',next);  // look for the next double-quote, if any
					if (q2 > 0) {
						// A quote followed directly by another quote is an escaped quote, so the
						// search resumes after the pair.
						if (q2+1 < len && s.charAt(q2+1) == '"') {
							next = q2+2;
						} else {
							intoken = false;
						}
					} else {
						intoken = false;
					}
				}
				// Text between the closing quote and the next comma is dropped; with no comma
				// after it, this was the last cell.
				if (q2 > 0) {
					// end of string with quotes on both sides
					end = q2;
					
					// now look for a following comma
					cc = s.indexOf(',',q2);
					if (cc > 0) {
						next = cc + 1;
					} else {
						next = -1;
					}
				} else {
					// No closing quote on this line: the rest becomes the field, and -2 flags that
					// it continues on the next line.
					end = len;
					next = -2;  // multiline indicator
				}
			} else {
				// no leading quotes
				start = 0;
				// Unquoted cells run to the next comma, or to the end of the line for the last
				// one.
				cc = s.indexOf(',');
				if (cc >= 0) {
					end = cc;
					next = cc + 1;
				} else {
					end = len;
					next = -1;
				}
			}
			
			String tok = s.substring(start, end).trim();
			// Doubled quotes inside a cell collapse to one: 'He said ""hi""' becomes 'He said
			// "hi"'.
			tok = tok.replaceAll("\"\"", "\"");
			tok = tok.replaceAll("\\\"", "\"");
			tok = tok.replaceAll("\\t", "\t");
			toks[ntok] = tok;
			ntok++;
			// next is -1 after the last cell and -2 for an open quoted field; both stop the loop.
			if (next <= 0) {
				break;
			}
			s = s.substring(next);
		}
		// The negative count makes Convert hold the row and pass it back with the next line.
		if (next < -1) {   // made it to the end of the array and didn't find a closing comma
			// return the negative of the number of tokens to force re-parsing
			return -ntok;
		}
		return ntok;
	}
	
}
