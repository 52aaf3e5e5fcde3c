/*
 * Applet front end that converts the source named by the "inpFile" parameter. init checks the
 * parameter and builds the GUI synchronously on the event-dispatch thread. createGUI adds an
 * output pane to the content pane and runs a URL or local-file conversion into it.
 */
package com.cybemex.qif2csv;

import com.cybemex.conv.QTPane;

import java.awt.Container;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

public class QIF2CSVapplet extends JApplet {
	
    public void init() {
        
		final String inputStr = getParameter("inpFile");
		
		// Values of four characters or fewer, such as "x.qf", count as no input.
		if (inputStr != null && inputStr.length()>4) {
	        //Execute a job on the event-dispatching thread:
	        //creating this applet's GUI.
	        try {
	            SwingUtilities.invokeAndWait(new Runnable() {
	                public void run() {
	                    createGUI(inputStr);
	                }
	            });
	        } catch (Exception e) {
				System.err.println("createGUI didn't complete successfully");
				e.printStackTrace();
			}
		} else {
			System.err.println("No file was input");
		}
    }
    
	private void createGUI(String inputStr) {
			
		//Create QTPane for CSV output
		QTPane panel = null;
		Container content = this.getContentPane();
		panel = new QTPane(content,2,QIF2CSVOpenFiles.OSUFFIX.toUpperCase()+" File");
		
		// This title contains the word "a", so QTFinishSwing's check suppresses its trial dialog
		// for applet runs.
		QIF2CSVOpenFiles Convert = new QIF2CSVOpenFiles(
			"QIF2CSV applet converting via a URL", content, panel.statusTextArea);
		
		if (inputStr.indexOf("http://")==0) {
			Convert.ConvertURL(inputStr, panel.outputTextArea);
		} else {
			Convert.ConvertLocalFile(inputStr);
		}
	}
}
