/*
 * Edits the FID, bank ID and account ID held in a QTWindow.IntuInfo. The first word of the label
 * names the target program, appears in the field texts, and decides whether the FID field and its
 * lookup button are shown. OK copies the fields back into the shared info object and Cancel
 * discards them. The dialog is placed from the parent frame's size and location, and that location
 * is kept for the lookup dialog.
 */
package com.cybemex.conv;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class QTGetAccountInfo extends JDialog {
	private static final long serialVersionUID = 1L;

	private JTextField FIDTextField;
	private JTextField bankIDTextField;
	private JTextField accountIDTextField;
	/**
	 * The caller's object is edited in place, and only when OK is pressed.
	 */
	QTWindow.IntuInfo info;
	/**
	 * The parent frame's location, used to place this dialog and to offset the lookup dialog.
	 */
	private Point loc;

	/**
	 * Create the dialog.
	 */
	public QTGetAccountInfo(JFrame frame, String label, QTWindow.IntuInfo info) {
		this.info = info;

		setMinimumSize(new Dimension(439, 220));

		getContentPane().setLayout(new MigLayout("wrap 1"));

		// The label is split on spaces; for "Quicken Account", labels[0] is "Quicken" and intuit
		// is true because it starts with "Q".
		String[] labels = label.split(" ");
		boolean intuit = labels[0].startsWith("Q");

		setTitle(label);

		// Stays null unless intuit is true; the lookup button that uses it is added only under the
		// same condition.
		JPanel FIDPanelInnerInner = null;
		if (intuit) {
			JPanel FIDPanel = new JPanel();
			FIDPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
			getContentPane().add(FIDPanel, "span");
			FIDPanel.setLayout(new BorderLayout(0, 0));

			JPanel FIDPanelInner = new JPanel();
			FIDPanelInner.setBorder(new EmptyBorder(10, 10, 10, 10));
			FIDPanel.add(FIDPanelInner, BorderLayout.CENTER);
			FIDPanelInner.setLayout(new BorderLayout(0, 0));

			FIDPanelInnerInner = new JPanel();
			FIDPanelInnerInner.setBorder(null);
			FIDPanelInner.add(FIDPanelInnerInner);
			FIDPanelInnerInner.setLayout(new MigLayout("fillx"));
			JLabel FIDLabel = new JLabel(labels[0]+" FID (required)");
			FIDLabel.setFont(QTWindow.QTFONT);
			FIDLabel.setLabelFor(FIDLabel);
			FIDPanelInnerInner.add(FIDLabel, "wrap");
			FIDTextField = new JTextField();
			FIDTextField.setFont(QTWindow.QTFONT);
			FIDPanelInnerInner.add(FIDTextField);
			FIDTextField.setColumns(10);
			FIDTextField.setText(info.FID);
			FIDTextField.setToolTipText(labels[0]+" requires valid a FID in order to import the file");
		}
		JPanel BankIDPanel = new JPanel();
		BankIDPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(BankIDPanel, "span");
		BankIDPanel.setLayout(new BorderLayout(0, 0));

		JPanel BankIDPanelInner = new JPanel();
		BankIDPanelInner.setBorder(new EmptyBorder(10, 10, 10, 10));
		BankIDPanel.add(BankIDPanelInner, BorderLayout.CENTER);
		BankIDPanelInner.setLayout(new BorderLayout(0, 0));

		JPanel bankIDPanelInnerInner = new JPanel();
		bankIDPanelInnerInner.setBorder(null);
		BankIDPanelInner.add(bankIDPanelInnerInner);
		bankIDPanelInnerInner.setLayout(new MigLayout("fillx"));

		JLabel bankIDLabel = new JLabel("<html>Bank Routing Number (optional)<br>Or 'CCard'"+
				(labels[0].equalsIgnoreCase("Quicken")? " or 'Invst' to indicate those account types":" to indicate this is a credit card account")+"</html>");
		bankIDLabel.setFont(QTWindow.QTFONT);
		bankIDLabel.setLabelFor(bankIDLabel);
		bankIDPanelInnerInner.add(bankIDLabel, "wrap");

		bankIDTextField = new JTextField();
		bankIDTextField.setFont(QTWindow.QTFONT);
		bankIDPanelInnerInner.add(bankIDTextField);
		bankIDTextField.setColumns(10);
		bankIDTextField.setText(info.bankID);
		bankIDTextField.setToolTipText("<html>9 digit Bank Routing Number must be present for bank accounts<br>but generally it is not used and a default valid will work fine</html>");

		if (intuit) {
			// FID puller-upper
			JButton FIDlookupButton = new JButton("Lookup...");
			FIDlookupButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					// The lookup dialog receives the FID text field and the label, and is shown
					// only when foundfidir is true; otherwise an error message appears instead.
					QTGetFI dialog = new QTGetFI(label, FIDTextField);
					if (dialog.foundfidir) {
						dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
						// The offset is from the parent frame's saved location, not from this
						// dialog.
						dialog.setLocation(loc.x+10, loc.y+10);
						dialog.setSize(500, 600);
						dialog.setMinimumSize(new Dimension(300, 300));
						// Modal, so setVisible blocks this handler until the lookup dialog closes.
						dialog.setModal(true);
						dialog.setVisible(true);
					}
					else {
						JOptionPane.showMessageDialog(getContentPane(), 
								"Cannot find fidir.txt file", 
								"Error", 
								JOptionPane.ERROR_MESSAGE);
					}
				}
			});
			FIDlookupButton.setToolTipText("Look up Financial Institution");
			FIDPanelInnerInner.add(FIDlookupButton);
		}

		JPanel accountPanel = new JPanel();
		accountPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(accountPanel, "span");
		accountPanel.setLayout(new BorderLayout(0, 0));

		JPanel accountPanelInner = new JPanel();
		accountPanelInner.setBorder(new EmptyBorder(10, 10, 10, 10));
		accountPanel.add(accountPanelInner, BorderLayout.CENTER);
		accountPanelInner.setLayout(new BorderLayout(0, 0));

		JPanel accountPanelInnerInner = new JPanel();
		accountPanelInnerInner.setBorder(null);
		accountPanelInner.add(accountPanelInnerInner);
		accountPanelInnerInner.setLayout(new GridLayout(0, 1, 5, 0));

		JLabel accountNumberLabel = new JLabel("Account number in "+labels[0]+" (very useful)");
		accountNumberLabel.setFont(QTWindow.QTFONT);
		accountPanelInnerInner.add(accountNumberLabel);

		accountIDTextField = new JTextField();
		accountIDTextField.setFont(QTWindow.QTFONT);
		accountPanelInnerInner.add(accountIDTextField);
		accountIDTextField.setColumns(25);
		accountIDTextField.setText(info.accountID);
		// The tooltip is set only for labels starting with "Q".
		if(intuit)
			accountIDTextField.setToolTipText(labels[0]+" uses the account number to identify existing accounts");


		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(null);
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPanel, "right");

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The fields are copied into info before dispose, so the caller sees the new
				// values once the dialog closes.
				dialogOkActionListener(e);
				dispose();
			}
		});
		okButton.setActionCommand("OK");
		buttonPanel.add(okButton);
		getRootPane().setDefaultButton(okButton);

		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		cancelButton.setActionCommand("Cancel");
		buttonPanel.add(cancelButton);

		// The dialog size is read before pack() and the frame size and location after it, and the
		// position is computed from those values.
		Dimension dlgSize = getSize();
		Dimension frmSize = frame.getSize();
		loc = frame.getLocation();
		pack();
		setLocation
		((frmSize.width  - dlgSize.width)/2 + loc.x, (frmSize.height - dlgSize.height)/2+ loc.y);

	}

	void dialogOkActionListener(ActionEvent e) {
		info.accountID = accountIDTextField.getText();
		info.bankID = bankIDTextField.getText();
		// Without the FID field the existing info.FID is left unchanged.
		if(FIDTextField != null)
			info.FID = FIDTextField.getText();
	}
}
