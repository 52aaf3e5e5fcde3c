package com.cybemex.conv;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class CybeMexAbout extends JDialog {

	private final JPanel contentPanel = new JPanel();

	/**
	 * Create the dialog.
	 */
	public CybeMexAbout(String product, String version) {
		setTitle("About");
		setBounds(100, 100, 336, 246);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(20, 20, 20, 20));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// A GridLayout with zero rows and one column adds a row for each component, so the labels
		// and link panel appear top to bottom in the order they are added.
		contentPanel.setLayout(new GridLayout(0, 1, 0, 0));
        // " Converter" is appended only when the product name contains a "2", so a name like
        // "CSV2QIF" becomes "CSV2QIF Converter" and other names are shown as given; product must
        // not be null or contains throws.
        JLabel lblCsvqifConverter = new JLabel(product+(product.contains("2")?" Converter":""));
        lblCsvqifConverter.setFont(new Font(QTWindow.QTFONT.getFontName(), Font.BOLD, 24));
        contentPanel.add(lblCsvqifConverter);
		
		JLabel lblcCopyright = new JLabel("(C) Copyright 2012-2013 by ledgerapp.example");
		lblcCopyright.setFont(new Font(QTWindow.QTFONT.getFontName(), Font.BOLD, QTWindow.QTFONT.getSize()));
		contentPanel.add(lblcCopyright);
		
		JLabel lblVersion = new JLabel("Version "+ version);
		lblVersion.setFont(QTWindow.QTFONT);
		contentPanel.add(lblVersion);
		
		JPanel panel = new JPanel();
		contentPanel.add(panel);
		panel.setLayout(new BorderLayout(0, 0));
		
		JButton btnVisit = new JButton("<html> <a href=\"http://www.ledgerapp.example\"> www.ledgerapp.example</a></html>");
		panel.add(btnVisit, BorderLayout.WEST);
		btnVisit.setContentAreaFilled(false);
		btnVisit.setBounds(new Rectangle(2, 2, 2, 2));
		btnVisit.setMaximumSize(new Dimension(123, 23));
		btnVisit.addActionListener(new ActionListener() {
    	    public void actionPerformed(ActionEvent e) {
    	        try {
    	            // Only IOException is caught here: its message goes to standard output and the
    	            // dialog stays open.
    	            Desktop.getDesktop().browse( URI.create("http://www.ledgerapp.example"));
    	        } catch ( IOException e1 ) {
    	        	System.out.println(e1.getMessage());
    	        }
    	    }
    	});
		btnVisit.setToolTipText("Visit www.ledgerapp.example");
        btnVisit.setFont(new Font(QTWindow.QTFONT.getFontName(), Font.BOLD, QTWindow.QTFONT.getSize()));
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent e) {
	                	dispose();
	                }
	            });
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// As the root pane's default button, OK also fires on Enter, closing the dialog by
				// keyboard.
				getRootPane().setDefaultButton(okButton);
			}
		}
	}

}
