/*
 * Sets up a QTConverterWorker with its writer, status area and callback, then starts it on a
 * background thread with execute(). When a container is given, it also opens a small progress
 * frame placed beside that container. It then listens for the worker's "progress" property events
 * and copies each value, from 0 to 100, into the bar.
 */
package com.cybemex.conv;

import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

/**
 * Starts a QTConverterWorker. With a container, a small progress frame shows beside it until the
 * worker's done() disposes it.
 */
public class QTStartConvertWorker implements PropertyChangeListener {

	JFrame progressbarframe = null;
	JProgressBar progressBar;

	public QTStartConvertWorker(Container container, QTConverterWorker worker, QTWriter qtw,
			JTextArea status, QTConverterWorker.conversionCallback callback) {
		// init must come before execute(), or the background work could start before the worker
		// has its writer, status area and callback.
		worker.init(this, qtw, status, callback);
		if (container != null) {
			progressBar = new JProgressBar(0, 100);
			progressBar.setStringPainted(true);
			progressbarframe = new JFrame("Converting...");
			progressbarframe.getContentPane().add(progressBar);
			progressbarframe.pack();
			progressbarframe.setLocationRelativeTo(container);
			progressbarframe.setVisible(true);
			worker.addPropertyChangeListener(this);
		}
		worker.execute();
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// The listener is only registered when the bar was built, so progressBar is set whenever a
		// "progress" event arrives here.
		if ("progress".equals(evt.getPropertyName()))
			progressBar.setValue((Integer) evt.getNewValue());
	}
}
