/*
 * Converts one QIF source to CSV, from a local file or from a URL. ConvertLocalFile opens the
 * input, derives the output name beside it, asks before overwriting and opens the output;
 * ConvertURL writes into a text area instead. Both hand their streams to Convert, which wires a
 * QIF reader and a CSV writer into a conversion worker whose finish callback closes the input
 * stream. Progress and errors are reported in the status text area.
 */
package com.cybemex.qif2csv;

import com.cybemex.conv.CSVWriter;
import com.cybemex.conv.JTextAreaOutputStream;
import com.cybemex.conv.QIFReader;
import com.cybemex.conv.QTConverterWorker;
import com.cybemex.conv.QTStartConvertWorker;
import com.cybemex.swing.QTFinishSwing;

import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

public class QIF2CSVOpenFiles {

	private JTextArea status;
	static final String ISUFFIX = "qif";
	static final String OSUFFIX = "csv";
	private String title;
	private Container container;

	QIF2CSVOpenFiles (String title,
						Container container,
						JTextArea statusarea) {
		this.title = title;
		this.status = statusarea;
		this.container = container;
	}

	void ConvertLocalFile(String filespec) {
		File ifile = new File(filespec);
		ConvertLocalFile(ifile);
	}

	void ConvertLocalFile(File ifile) {

	      /*
	       * Construct the Stream Input object data structure from ifile
	       */

		status.append("Reading " + ifile.getPath() + "\n");
		FileInputStream idata = null;
		long ilength = 0;
		try {
			// length() is taken before opening; for a missing file the open below throws and the
			// method returns.
			ilength = ifile.length();
			idata = new FileInputStream(ifile);
		} catch (FileNotFoundException e) {
			status.append("Cannot open QIF file\n");
			System.out.println("FileNotFoundExeception: " + e.getMessage());
			e.printStackTrace();
			return;
		}

		String fname = ifile.getName();
		// Strips the last ".qif", ignoring case: "Bank.QIF" becomes "Bank.csv", "a.qif.bak"
		// becomes "a.csv", and "notes.txt" becomes "notes.txt.csv".
		int suffix = fname.toLowerCase().lastIndexOf("." + QIF2CSVOpenFiles.ISUFFIX);
		String filename = suffix >= 0 ? fname.substring(0,suffix) : fname;

		String oname = filename.concat("." + QIF2CSVOpenFiles.OSUFFIX);
		// The output goes in the input's folder; a bare relative name has a null parent, so the
		// output resolves against the working directory.
		File ofile = new File(ifile.getParentFile(), oname);
		// Overwrite confirmation is skipped for the developer's test files
		if (!(ifile.toString().matches(".+\\\\Devuser\\\\Dvlp\\\\Java\\\\\\S+\\\\testfiles.+"))
				&& ofile.exists()) {
			JDialog.setDefaultLookAndFeelDecorated(true);
			int response = JOptionPane.showConfirmDialog(null,
					"Are you sure you want to override " + oname + "?",
					"Confirm",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			if (response != JOptionPane.YES_OPTION) {
				try {
					// The input is already open, so it is closed before giving up on a declined
					// overwrite.
					idata.close();
				} catch (IOException e) { }
				return;
			}
		}
		status.append("Writing " + ofile.getPath() + "\n");
		OutputStream odata = null;
		try {
			// createNewFile does nothing if the file exists, and FileOutputStream then truncates
			// it; a locked file makes either call throw, which is handled below.
			ofile.createNewFile();
			odata = new FileOutputStream(ofile);
			ofile.setLastModified((new Date()).getTime());
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null,
					"Check that ." + QIF2CSVOpenFiles.OSUFFIX
					+ " file is not open by another application such as Excel",
					"File Creation Error",
					JOptionPane.ERROR_MESSAGE);
				status.append("File Creation Failed!\n  Check that ." + QIF2CSVOpenFiles.OSUFFIX
					+ " file is not open by another application such as Excel\n");
			System.out.println("IOException: " + e.getMessage());
			try {
				// Convert is never reached on this path, so its callback can't close the input; it
				// is closed here instead.
				idata.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return;
		}

		//Proceed with the conversion
		Convert(idata,ilength,odata,container);
	}

	void ConvertURL(String urlstring, JTextArea output) {

		InputStream idata = null;
        URL url = null;
        
		try {
			url = new URL(urlstring);
			// A failure to parse or open the URL is only logged to stderr; nothing is written to
			// the status area or the output.
			idata = url.openStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			System.err.println("URL not valid");
			return;
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("Cannot open URL");
			return;
		} 

		// Output goes to the text area instead of a file; Convert then gets length 0, since a URL
		// stream has no known size, and a null container.
		OutputStream odata = new JTextAreaOutputStream(output);
		//Proceed with the conversion
		Convert(idata,0,odata,null);
		try {
			// Flushes whatever the text-area stream holds once Convert has returned.
			odata.flush();
		} catch (IOException e) {
			System.out.println("IOException: " + e.getMessage());
			e.printStackTrace();
		}
	}

	void Convert(InputStream idata, long filength, OutputStream odata,
			Container lcontainer) {

		// Convert does not close these streams itself. The QTFinishSwing callback receives the
		// input stream to close and the field container, not lcontainer, so a URL conversion still
		// passes the constructor's container for its dialog.
		CSVWriter qtw = new CSVWriter(title, odata);
		QIFReader reader = new QIFReader(idata,filength,title);

		QTConverterWorker converterWorker = new QTConverterWorker(reader);

       new QTStartConvertWorker(lcontainer, converterWorker, qtw, status, 
    		   new QTFinishSwing(idata,title,OSUFFIX,true,container));
	}

}
