/*
 * Builds a dialog for picking one financial-institution entry from a fidir.txt list found on disk,
 * and writes the chosen id into a text field the caller supplies. The constructor finds the file
 * from the OS and the label, parses it into the list model, and then adds the list and the
 * buttons. Any failure returns early, which leaves foundfidir false and the dialog empty, so
 * callers should check that flag before showing it. A list selection stores the entry's first
 * token in newfid, OK copies newfid into the field, and Cancel only closes the dialog.
 */
package com.cybemex.conv;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.joda.time.LocalDate;

public class QTGetFI extends JDialog {

	/**
	 * Stays null until the user selects a row, so pressing OK with no selection leaves the field
	 * unchanged.
	 */
	String newfid = null;
	JTextField fid;
	final DefaultListModel fids = new DefaultListModel();
	/**
	 * Set to true only as the constructor's last step, after the list and buttons have been added.
	 */
	public boolean foundfidir = false;

	public QTGetFI(final String label, JTextField fid) {
		this.fid = fid;
		File fidir_txt = null;

		// Uses the shared data folder from PROGRAMDATA, falling back to ALLUSERSPROFILE, and
		// appends "\Application Data" when the folder ends in "All Users".
		if (System.getProperty("os.name").contains("Windows")) {
			String progdata = System.getenv("PROGRAMDATA");
			if (progdata == null)
				progdata = System.getenv("ALLUSERSPROFILE");
			if (progdata == null)
				return;
			if (progdata.endsWith("All Users"))
				progdata += "\\Application Data";

			// On Windows a label containing neither word leaves fidir_txt null, so the constructor
			// returns with no list.
			if (label.toLowerCase().contains("quicken"))
				fidir_txt = GetQFXdir(progdata);

			else if (label.toLowerCase().contains("quickbooks"))
				fidir_txt = GetQBOdir(progdata);

		} else if (System.getProperty("os.name").contains("Mac OS X")) {
			// On Mac OS X the label is not checked, and only one fixed folder under the user's
			// home is searched.
			File testsub = new File(System.getProperty("user.home") + File.separator
					+ "Library/Application Support/Quicken Essentials/Downloads");
			if (testsub.exists()) {
				fidir_txt = new File(testsub, "fidir.txt");
				if (!fidir_txt.exists())
					fidir_txt = null;
			}
		}

		if (fidir_txt == null)
			return;

		int icount = 0;
		BufferedReader idata = null;

		try {
			idata = new BufferedReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(fidir_txt))));
			String header = idata.readLine();
			// The file must begin with a FILIST header line followed by a line holding the
			// declared entry count, and a count below 1 aborts.
			if (!header.equalsIgnoreCase("FILIST"))
				return;
			String count = idata.readLine();
			icount = new Integer(count);
			if (icount < 1)
				return;
			// delta shifts every field index after the first by one for the QuickBooks layout, so
			// field 4 becomes field 5 and so on.
			int delta = (label.toLowerCase().contains("quickbooks")) ? 1 : 0; // quickbooks
																				// files
																				// have
																				// a
																				// blank
																				// third
																				// field
			String s;
			while ((s = idata.readLine()) != null) {
				String[] fields = s.split("\t");
				if (fields.length >= 12 && (fields[9 + delta].length() > 1 || fields[11 + delta].length() > 1)) {
					String[] url = fields[4 + delta].split("/");
					fids.addElement(fields[0] + "   " + fields[3 + delta]
							+ ((url.length >= 3) ? (" - " + url[0] + "//" + url[2]) : ""));
				}
			}

		} catch (FileNotFoundException e) {
			// A missing file ends construction quietly; the finally block still closes the reader.
			return;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				idata.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (fids == null || fids.size() < 1)
			return;

		// list box

		JPanel listpanel = new JPanel();
		getContentPane().add(listpanel, BorderLayout.CENTER);

		final JList list = new JList(fids);
		list.setSize(new Dimension(1000, 1000));
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setLayoutOrientation(JList.VERTICAL);
		// Shows one visible row per hundred declared entries, e.g. a count of 2500 gives 25 rows
		// and any count under 100 gives 0.
		int rows = Math.min(icount / 100, icount);
		list.setVisibleRowCount(rows);
		JScrollPane listScroller = new JScrollPane(list);
		listScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		listScroller.setPreferredSize(new Dimension(250, 80));
		listScroller.setAlignmentX(LEFT_ALIGNMENT);

		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(final ListSelectionEvent e) {
				int i = list.getSelectedIndex();
				if (i >= 0) {
					// Takes the first space-separated token, which is field 0, because entries are
					// built with spaces after that field.
					String chosen = (String) (fids.get(i));
					String[] sa = chosen.split(" ");
					newfid = sa[0];
				}
			}
		});
		listpanel.setLayout(new BorderLayout(0, 0));
		listpanel.add(listScroller, BorderLayout.CENTER);

		JPanel buttonpanel = new JPanel();
		getContentPane().add(buttonpanel, BorderLayout.SOUTH);

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				dialogOkActionListener(e);
				dispose();
			}
		});
		buttonpanel.add(okButton);

		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				dispose();
			}
		});
		buttonpanel.add(cancelButton);
		foundfidir = true;
		return;

	}

	/**
	 * Copies the stored id into the caller's field only when a row was selected.
	 */
	void dialogOkActionListener(final ActionEvent e) {

		if (newfid != null)
			fid.setText(newfid);
		return;
	}

	/**
	 * Checks the UNZIP subfolder first, then folders named by year, returning the first fidir.txt
	 * it finds, or null.
	 */
	private static File GetQFXdir(final String progdata) {

		File test = new File(progdata + "\\Intuit\\Quicken\\Inet\\Common\\Localweb\\Banklist");
		if (!test.exists())
			return null;

		File testsub = new File(test, "UNZIP");
		if (testsub.exists()) {
			File fidir_txt = new File(testsub, "fidir.txt");
			if (fidir_txt.exists())
				return fidir_txt;
		}

		// Searches from next year down to 2000, newest first; e.g. in 2024 it tries 2025, 2024,
		// and so on.
		for (int year = new LocalDate().getYear() + 1; year >= 2000; year--) {
			testsub = new File(test, Integer.toString(year));
			if (testsub.exists()) {
				File fidir_txt = new File(testsub, "fidir.txt");
				if (fidir_txt.exists())
					return fidir_txt;
			}
		}
		return null;

	}

	private static File GetQBOdir(final String progdata) {

		File testsub = null;
		File fidir_txt = null;

		for (int year = new LocalDate().getYear() + 1; year >= 2000; year--) {
			// Each QuickBooks install folder carries its year in the name, so the newest existing
			// one with a fidir.txt wins.
			testsub = new File(progdata + "\\Intuit\\QuickBooks " + year + "\\Components\\OLB\\branding\\filist");
			if (testsub.exists()) {
				fidir_txt = new File(testsub, "fidir.txt");
				if (fidir_txt.exists())
					return fidir_txt;
			}
		}
		return null;
	}

}
