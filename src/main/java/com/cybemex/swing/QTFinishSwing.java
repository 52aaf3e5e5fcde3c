/*
 * Completion callback for a conversion. executeCallbank closes the cipher stream, if one was
 * given, then the input stream, and afterwards may show a warning dialog in the given container. A
 * failed close logs a line and returns early, so no dialog appears. The dialog needs both a title
 * and a container, and it is skipped when the title contains the whole word "to" or "a".
 */
package com.cybemex.swing;

import com.cybemex.conv.QTConverterWorker;

import java.awt.Container;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

import javax.crypto.CipherInputStream;
import javax.swing.JOptionPane;

public class QTFinishSwing implements QTConverterWorker.conversionCallback {

	InputStream idata;
	String title;
	Container container;
	String osuffix;
	/**
	 * Word-bounded, so "a" matches in "via a URL" but not inside "data".
	 */
	Pattern check = Pattern.compile("\\b(to|a)\\b");
	boolean runslive;
	CipherInputStream cis;
	
	public QTFinishSwing(InputStream idata, String title, String osuffix,
			boolean runslive, Container container) {
		// No cipher stream is involved on this path.
		this(idata,null,title,osuffix,runslive,container);
	}
	
	public QTFinishSwing(InputStream idata, CipherInputStream cis, String title, 
			String osuffix, boolean runslive,
			Container container) {
		this.idata = idata;
		this.title = title;
		this.container = container;
		this.osuffix = osuffix;
		this.runslive = runslive;
		this.cis = cis;
	}

	public void executeCallbank() {
		if (cis != null) {
			try {
				cis.close();
			} catch (IOException e) {
				System.out.println("Cipher stream close error");
				return;
			}
		}
		try {
			idata.close();
		} catch (IOException e) {
			System.out.println("Close file error");
			return;
		}
		if ((title != null) && (container != null)) {
			// stitle[0] is the title's first word, e.g. "QIF2CSV" from "QIF2CSV Converter Trial".
			String [] stitle = title.split(" ");
			String msg = "<html>Trial mode will only save 10 transactions to the "
				+ osuffix.toUpperCase() + " file.<br>";
			if (runslive)
				msg += "Please do further testing with RunLive or purchase<br> " + stitle[0] + ", both at ";
			else
				msg += "To purchase " + stitle[0] + " please go to <br> ";
			msg += "<a href=\"http://www.financeconverter.example\"> www.financeconverter.example</a></html>";
			if (! check.matcher(title).find()) {
				JOptionPane.showMessageDialog(container,
					msg,
					"Warning",
					JOptionPane.WARNING_MESSAGE);
			}
		}
	}

}
