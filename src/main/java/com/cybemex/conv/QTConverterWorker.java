/*
 * Runs reader.Convert on a SwingWorker background thread, writing through qtw and reporting
 * progress through setProgess. init must be called before the worker is executed, since
 * doInBackground uses the writer and status text it sets. The writer is static, so every instance
 * shares the last one given to init. done() closes the input and output, disposes the progress
 * frame, then runs the optional callback.
 */
package com.cybemex.conv;

import com.cybemex.swing.QTStatusTextSwing;

import java.io.BufferedReader;
import java.io.IOException;

import javax.swing.JTextArea;
import javax.swing.SwingWorker;

public class QTConverterWorker extends SwingWorker <boolean[], Void> implements QTProgressUpdate {
	BufferedReader idata;
	QTStartConvertWorker progressBar;
	conversionCallback postprocessor;
	static QTWriter qtw;
	QTReader reader;
	/**
	 * The one-element array carries the success flag of Convert out as the worker's result.
	 */
	boolean[] goodret = new boolean[]{true};
	QTStatusText statusText;

	public QTConverterWorker(QTReader reader) {
		this.reader = reader;
	}

	public void init(QTStartConvertWorker progressBar, QTWriter qtw, JTextArea statusText, conversionCallback postprocessor) {
		this.progressBar = progressBar;
		this.postprocessor = postprocessor;
		this.statusText = new QTStatusTextSwing(statusText);
		QTConverterWorker.qtw = qtw;
	}

	@Override
	public boolean [] doInBackground()  {
		goodret[0] = reader.Convert(qtw, this, statusText);
		return goodret;
	}

	@Override
	public void done() {
		if(idata != null)
			try {
				idata.close();
			} catch (IOException e) {
			}
			
		// The output is closed whether the conversion succeeded or not.
		qtw.closeOutput(null);
		
		if (progressBar.progressbarframe != null)
			progressBar.progressbarframe.dispose();
		if(postprocessor != null)
			postprocessor.executeCallbank();
	}

	public static interface conversionCallback {
		public void executeCallbank();
	}

	@Override
	public void setProgess(int progress) {
		// SwingWorker.setProgress accepts only 0 to 100 and throws IllegalArgumentException
		// outside that range.
		super.setProgress(progress);
		
	}

}
