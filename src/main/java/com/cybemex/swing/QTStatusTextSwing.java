/*
 * Adapts a JTextArea to the status-text interface. block(true) makes append silently drop text
 * until block(false), while the caret and length calls keep working.
 */
package com.cybemex.swing;

import com.cybemex.conv.QTStatusText;

import javax.swing.JTextArea;

public class QTStatusTextSwing implements QTStatusText {

	JTextArea statustext;
	boolean blocked = false;
	
	public QTStatusTextSwing (JTextArea statustext) {
		this.statustext = statustext;
	}
	
	public void append(String str) {
		if (!(blocked)) this.statustext.append(str);
	}

	public int getLength() {
		return this.statustext.getDocument().getLength();
	}

	public void setCaretPosition(int length) {
		this.statustext.setCaretPosition(length);
	}

	public void setCaretPositionEnd() {
		this.statustext.setCaretPosition(getLength());
	}

	public void block(boolean block) {
		this.blocked = block;
	}
}
