/*
 * Lays out a "Results Log" text area and, when more than one panel is asked for, a titled output
 * area below it, inside a container it switches to BorderLayout. The caller keeps the two public
 * text areas to write into. With one panel the log fills the centre and outputTextArea stays null.
 * With more, the log moves north and shrinks to make room for the output panel south.
 */
package com.cybemex.conv;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class QTPane {

	public JTextArea statusTextArea;
	public JTextArea outputTextArea;

	public QTPane(Container container, int npanels, String outputTitle) {

		container.setLayout(new BorderLayout(0, 0));

		JPanel statusPanel = new JPanel();
		statusPanel.setPreferredSize(new Dimension(700, 550));
		// A single log panel takes the centre so it fills the container; otherwise it is placed
		// north above the output panel.
		container.add(statusPanel, (npanels == 1) ? BorderLayout.CENTER : BorderLayout.NORTH);
		statusPanel.setLayout(new BorderLayout(0, 0));

		JTextField resultsLabel = new JTextField();
		resultsLabel.setForeground(SystemColor.text);
		resultsLabel.setBackground(SystemColor.activeCaption);
		resultsLabel.setBorder(new EmptyBorder(6, 20, 6, 6));
		resultsLabel.setFont(QTWindow.QTFONT);
		resultsLabel.setText("Results Log:");
		statusPanel.add(resultsLabel, BorderLayout.NORTH);
		resultsLabel.setColumns(10);

		statusTextArea = new JTextArea();
		statusTextArea.setBorder(new EmptyBorder(0, 4, 0, 4));
		// The log uses a monospaced font one point smaller than the shared window font.
		statusTextArea.setFont(new Font("Lucida Console", Font.PLAIN, QTWindow.QTFONT.getSize() - 1));

		JScrollPane statusScrollPane = new JScrollPane();
		statusScrollPane.setViewportView(statusTextArea);
		statusScrollPane.setPreferredSize(new Dimension(700, 500));
		statusPanel.add(statusScrollPane, BorderLayout.CENTER);

		if (npanels > 1) {

			// Shrinks the log panel from 550 to 270 pixels high so the 300-pixel output panel fits
			// below it.
			statusPanel.setPreferredSize(new Dimension(700, 270));

			JPanel outputPanel = new JPanel();
			outputPanel.setPreferredSize(new Dimension(700, 300));
			container.add(outputPanel, BorderLayout.SOUTH);
			outputPanel.setLayout(new BorderLayout(0, 0));

			JTextField outputLabel = new JTextField();
			outputLabel.setForeground(SystemColor.text);
			outputLabel.setBackground(SystemColor.activeCaption);
			outputLabel.setBorder(new EmptyBorder(6, 20, 6, 6));
			outputLabel.setFont(new Font("Lucida Console", Font.PLAIN, QTWindow.QTFONT.getSize() - 1));
			outputLabel.setText(outputTitle);
			outputPanel.add(outputLabel, BorderLayout.NORTH);
			outputLabel.setColumns(10);

			outputTextArea = new JTextArea();
			outputTextArea.setBorder(new EmptyBorder(0, 4, 0, 4));

			JScrollPane outputScrollPane = new JScrollPane();
			outputScrollPane.setViewportView(outputTextArea);
			outputScrollPane.setPreferredSize(new Dimension(600, 250));
			outputPanel.add(outputScrollPane, BorderLayout.CENTER);

		} else
			outputTextArea = null;

	}

}
