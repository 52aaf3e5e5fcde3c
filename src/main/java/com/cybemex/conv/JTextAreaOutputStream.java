package com.cybemex.conv;

import java.io.OutputStream;

import javax.swing.JTextArea;

/**
 * Output stream that appends everything written to it to a JTextArea.
 */
public class JTextAreaOutputStream extends OutputStream {

	JTextArea textArea;

	public JTextAreaOutputStream(JTextArea textArea) {
		this.textArea = textArea;
	}

	@Override
	public void write(int b) {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) {
		textArea.append(new String(b, off, len));
	}
}
