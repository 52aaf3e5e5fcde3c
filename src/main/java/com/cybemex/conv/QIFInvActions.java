/*
 * Keeps a fixed table of QIF investment actions, each row carrying a name, an optional OFX code,
 * five boolean flags and three sign factors. The constructor fills a static list, and the static
 * lookup searches that list. Construct an instance before calling lookup, because the list stays
 * null until then.
 */
package com.cybemex.conv;

import java.util.ArrayList;
import java.util.List;

public class QIFInvActions
{
    /**
     * One row of the action table. Its constructor is private and the class is a non-static inner
     * class, so rows are only created here, inside the enclosing constructor.
     */
    public class QIFInvAction
    {
        public String action;
        public String OFX;
        public boolean total;
        public boolean stock;
        public boolean quantity;
        public boolean xoption;
        public boolean xfer;
        /**
         * The three factors hold only -1, 0 or 1 in the table. For example, Buy has cfactor -1 and
         * sfactor 1, while Sell has 1 and -1, so opposite actions carry opposite signs.
         */
        public int cfactor;
        public int sfactor;
        public boolean units;
        public int ufactor;
        
        private QIFInvAction(String pAction, String pOFX, boolean pTotal, boolean pStock, 
        		boolean pQuantity, boolean pXoption, boolean pXfer, int pCfactor, int pSfactor,
        		boolean pUnits, int pUfactor)
        {
        	action = pAction;
        	OFX = pOFX;
        	total = pTotal;
        	stock = pStock;
        	xfer = pXfer;
        	xoption = pXoption;
        	quantity = pQuantity;
        	cfactor = pCfactor;
        	sfactor = pSfactor;
        	units = pUnits;
        	ufactor = pUfactor;
        }
    }
    
    /**
     * Shared by every instance and by lookup. Each new QIFInvActions replaces the list with a
     * freshly built one, so rows obtained earlier are no longer part of it.
     */
    public static List<QIFInvAction> actions;
    
    public QIFInvActions()
    {
    	// The list is rebuilt from scratch here, so constructing twice does not duplicate rows.
    	actions = new ArrayList<QIFInvAction>();
    	
    	//                             Name                   OFX code                  T    S    Q    X    D   C  S  U   F
    	actions.add(new QIFInvAction("Buy", "BUY", true, true, true, true, true, -1, 1, false, 0));
    	actions.add(new QIFInvAction("Sell", "SELL", true, true, true, true, true, 1, -1, false, 0));
    	actions.add(new QIFInvAction("XIn", null, true, false, false, false, true, 1, 0,true, 1));
    	actions.add(new QIFInvAction("XOut", null, true, false, false, false, true, -1, 0, true, -1));

    	actions.add(new QIFInvAction("Cash", null, true, false, false, false, true, 1, 0,true, 1));
    	actions.add(new QIFInvAction("Contrib", null, true, false, false, true, true, 1, 0, true, 1));
    	
    	actions.add(new QIFInvAction("Div", "INCOME", true, true, false, true, true, 1, 0, false, 0));
    	// Share transfers have total false and cfactor 0 and set units, unlike the cash transfers
    	// XIn and XOut, which have stock false.
    	actions.add(new QIFInvAction("ShrsIn", "TRANSFER", false, true, true, false, false, 0, 1, true, 1));
    	actions.add(new QIFInvAction("ShrsOut", "TRANSFER", false, true, true, false, false, 0, -1, true, -1));

    	actions.add(new QIFInvAction("CGLong", "INCOME", true, true, false, true, true, 1, 0, false, 0));
    	actions.add(new QIFInvAction("CGShort", "INCOME", true, true, false, true, true, 1, 0, false, 0));
    	actions.add(new QIFInvAction("CGMid", "INCOME", true, true, false, true, true, 1, 0, false, 0));
    	actions.add(new QIFInvAction("ReinvInt", null, true, false, true, false, false, 1, 0, false, 0));
    	actions.add(new QIFInvAction("ReinvDiv", "REINVEST", true,true, true, false, false, 0, 1, false, 0));
    	actions.add(new QIFInvAction("ReinvSh", "REINVEST", true,true, true, false, false, 0, 1, false, 0));
    	actions.add(new QIFInvAction("ReinvMd", "REINVEST", true,true, true, false, false, 0, 1, false, 0));
    	actions.add(new QIFInvAction("ReinvLg", "REINVEST", true,true, true, false, false, 0, 1, false, 0));
    	actions.add(new QIFInvAction("IntInc", null, true, false, false, true, true, 1, 0, false, 0));
    	actions.add(new QIFInvAction("MiscExp", null, true, false, false, true, true, -1, 0, false, 0));
    	actions.add(new QIFInvAction("MiscInc", null, true, false, false, true, true, 1, 0, false, 0));
    	actions.add(new QIFInvAction("MargInt", "MARGININTEREST" , true, false, false, true, true, -1, 0, false, 0));

    	actions.add(new QIFInvAction("RtrnCap", "RETOFCAP", true, true, false, true, true, 1, 0, false, 0));
    	actions.add(new QIFInvAction("ShtSell", "SELL", true,true, true, true, true, 1, -1, false, 0));
    	actions.add(new QIFInvAction("Exercise", "CLOSUREOPT", true, true, true, true, true, -1, 1, false, 0));
    	// Vest, Grant and Reminder have every factor at zero, so none of them moves a sign.
    	actions.add(new QIFInvAction("Vest", null, false, true, true, false, false, 0, 0, false, 0));
    	actions.add(new QIFInvAction("StkSplit", "SPLIT", false, true, true, false, false, 0, 1, false, 0));
    	actions.add(new QIFInvAction("Grant", null, false, true, true, false, false, 0, 0, false, 0));
    	actions.add(new QIFInvAction("Expire", "CLOSUREOPT", false, true, false, false, false, 0, 0, false, 0));
    	actions.add(new QIFInvAction("Reminder", null, false, false, false, false, false, 0, 0, false, 0));
    }
    
    // Lookup the action record (including its OFX equivalent) of a QIF investment action.
    // Returns null for actions shorter than 3 characters or not in the list.
    public static QIFInvAction lookup(String testaction)
    {
    	// A null argument throws NullPointerException here. Names of one or two characters return
    	// null without a search.
    	if (testaction.length() < 3)
    		return null;
    	
    	boolean transfer = false;
    	// Strip a trailing transfer 'X' marker before matching
    	if (testaction.indexOf('X') == testaction.length() - 1)
    	{
    		// A name is stripped only when its first 'X' is also its last character. "BuyX"
    		// becomes "Buy", while "XOut" is kept whole. "XInX" is not stripped, because its first
    		// 'X' is at index 0, so it finds no row and returns null.
    		testaction = testaction.substring(0, testaction.length() - 1);
    		transfer = true;
    	}
    	
    	QIFInvAction act = null;
    	for (QIFInvAction x : actions)
    	{
    		// Matching ignores case, so "buy" finds Buy. The loop stops at the first matching row.
    		if (x.action.compareToIgnoreCase(testaction) == 0)
    		{
    			act = x;
    			break;
    		}
    	}
    	
    	// Still null when no row matched.
    	return act;
    }
}
