package com.cybemex.conv;

/**
 * Status log that readers and writers report their progress to.
 */
public interface QTStatusText {
	void append(String str);

	int getLength();

	void setCaretPosition(int length);

	void setCaretPositionEnd();

	void block(boolean block);
}
