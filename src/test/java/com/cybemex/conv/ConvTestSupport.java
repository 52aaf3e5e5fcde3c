package com.cybemex.conv;

import com.cybemex.swing.QTStatusTextSwing;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JTextArea;

/**
 * Runs a reader into a writer as the program's worker does, with the title that QTInit gives.
 */
public class ConvTestSupport {

	public static String title(String product) {
		return new QTInit(product).get();
	}

	public static InputStream stream(String text) {
		return new ByteArrayInputStream(text.getBytes());
	}

	/** A stream whose every read fails, as a broken disk or connection does. */
	public static InputStream failingInput() {
		return new InputStream() {
			public int read() throws IOException { throw new IOException("Read failed"); }
		};
	}

	/** A stream whose every write fails, as a full disk does. */
	public static OutputStream failingOutput() {
		return new OutputStream() {
			public void write(int b) throws IOException { throw new IOException("Disk full"); }
		};
	}

	/** Converts, closes the output and returns the status log. */
	public static String convert(QTReader reader, QTWriter writer) {
		JTextArea log = new JTextArea();
		QTStatusTextSwing status = new QTStatusTextSwing(log);
		reader.Convert(writer, null, status);
		writer.closeOutput(status);
		return log.getText();
	}
}
