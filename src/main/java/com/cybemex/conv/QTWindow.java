package com.cybemex.conv;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The converter's main window: a QTPane under a File and Help menu, titled by QTInit.
 */
public class QTWindow {

	public static final Font QTFONT = new Font("Tahoma", Font.PLAIN, 12);

	/**
	 * Financial institution ID, bank routing number and account number, as QTGetAccountInfo edits
	 * them.
	 */
	public static class IntuInfo {
		public String FID;
		public String bankID;
		public String accountID;
	}

	JFrame frame;
	QTPane pane;
	JFileChooser fileChooser;
	String type;
	Preferences prefs;

	public QTWindow(String[] args, String title, final String version, String type, IntuInfo info,
			Preferences prefs, ActionListener openListener) {
		this.type = type;
		this.prefs = prefs;
		// The product is the title up to its first space, so "QIF2CSV Converter" gives "QIF2CSV".
		final String product = title.split(" ")[0];

		frame = new JFrame(new QTInit(product).get(title));
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		boolean url = args.length > 0 && args[0].startsWith("http://");
		// Mode 2 is used for a URL argument and mode 1 otherwise; the label is the text after the
		// first '2' plus " File", so "QIF2CSV" gives "CSV File".
		pane = new QTPane(frame.getContentPane(), url ? 2 : 1,
				product.substring(product.indexOf('2') + 1) + " File");

		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu("File");
		menuBar.add(fileMenu);
		// The Open item is added only when there are no arguments; with a file or URL argument,
		// the File menu stays empty.
		if (args.length == 0) {
			JMenuItem open = new JMenuItem("Open " + type + " File...");
			open.addActionListener(openListener);
			fileMenu.add(open);
		}
		JMenu helpMenu = new JMenu("Help");
		menuBar.add(helpMenu);
		JMenuItem about = new JMenuItem("About");
		about.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CybeMexAbout dialog = new CybeMexAbout(product, version);
				dialog.setLocationRelativeTo(frame);
				dialog.setVisible(true);
			}
		});
		helpMenu.add(about);
		frame.setJMenuBar(menuBar);

		int width = prefs.getInt(QTPrefs.pref_lastbounds + "_width", 0);
		int height = prefs.getInt(QTPrefs.pref_lastbounds + "_height", 0);
		// A saved width or height of 0, which is also the default, means no saved bounds; x and y
		// default to 0 when missing.
		if (width > 0 && height > 0) {
			frame.setBounds(prefs.getInt(QTPrefs.pref_lastbounds + "_x", 0),
					prefs.getInt(QTPrefs.pref_lastbounds + "_y", 0), width, height);
		} else {
			frame.pack();
			frame.setLocationRelativeTo(null);
		}
		frame.setVisible(true);
	}

	public QTPane getPane() {
		return pane;
	}

	public JFrame getFrame() {
		return frame;
	}

	public JFileChooser getFileChooser() {
		fileChooser = new JFileChooser(prefs.get(QTPrefs.pref_lastdir, null));
		fileChooser.setFileFilter(new FileNameExtensionFilter(type + " Files (*." + type.toLowerCase() + ")",
				type.toLowerCase()));
		String lastfile = prefs.get(QTPrefs.pref_lastfile, null);
		if (lastfile != null)
			fileChooser.setSelectedFile(new File(lastfile));
		return fileChooser;
	}

	/**
	 * Needs getFileChooser to have been called first; before that call, fileChooser is null and
	 * this throws NullPointerException.
	 */
	public void setLastFile(File file) {
		fileChooser.setSelectedFile(file);
	}
}
