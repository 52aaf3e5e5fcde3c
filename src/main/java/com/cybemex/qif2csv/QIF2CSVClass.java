/*
 * Desktop entry point for the QIF-to-CSV converter. main applies the system look and feel and
 * builds the app. The constructor loads preferences, registers a shutdown hook that saves them,
 * and creates the window. With a command-line argument it converts that source at once; otherwise
 * it keeps the window's file chooser so that actionPerformed can convert each file the user picks.
 */
package com.cybemex.qif2csv;

import com.cybemex.conv.QTPane;
import com.cybemex.conv.QTPrefs;
import com.cybemex.conv.QTWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.UIManager;

public class QIF2CSVClass implements ActionListener {

	boolean packFrame = false;
	JFileChooser fileChooser;
	JFrame frame;
	QTPane pane;
	QTWindow window;
	File ifile;
	/**
	 * Holds the full path of the last chosen file, not its folder, and is read by the shutdown
	 * hook when preferences are saved.
	 */
	File lastdir = null;

	Preferences prefs;

	/**
	 * Construct the application and show GUI
	 */
	public QIF2CSVClass(String []args) {
		final String product = "QIF2CSV";
		prefs = QTPrefs.readPrefs(product);
		// The hook reads frame, lastdir and ifile only when the JVM exits, so it saves whatever
		// they hold at that moment rather than at registration.
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			public void run() {
				QTPrefs.shutdown(product,prefs,frame,lastdir,ifile);
			}
		}, "Shutdown-thread"));
        
		window = new QTWindow(args,"QIF2CSV Converter Trial", "3.00", "QIF", null, prefs, this);
		pane = window.getPane();
		frame = window.getFrame();

		if ( args.length > 0 ) {
			QIF2CSVOpenFiles Convert = new QIF2CSVOpenFiles(
					frame.getTitle(), frame, pane.statusTextArea);
			if (args[0].indexOf("http://")==0) {
				Convert.ConvertURL(args[0], pane.outputTextArea);
			} else {
				Convert.ConvertLocalFile(args[0]);
			}
		} else {
			// fileChooser is assigned only here, and actionPerformed depends on it.
			fileChooser = window.getFileChooser();
		}
	}

	//QIF file selection requested
	public void actionPerformed(ActionEvent e) {
		if ( fileChooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
			ifile = fileChooser.getSelectedFile();
			lastdir = new File(ifile.getPath());
			QIF2CSVOpenFiles Convert = new QIF2CSVOpenFiles(
					frame.getTitle(), frame, pane.statusTextArea);
			Convert.ConvertLocalFile(ifile);
			window.setLastFile(ifile);
		}
	}

    //Main method
    public static void main(String[] args) {
    	try {
    		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

    	@SuppressWarnings("unused")
    	QIF2CSVClass app = new QIF2CSVClass(args);
    }
}
