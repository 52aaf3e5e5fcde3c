/*
 * Implements the progress callback as a no-op, so reported progress is discarded.
 */
package com.cybemex.swing;

import com.cybemex.conv.QTProgressUpdate;

public class QTProgressUpdateSwing implements QTProgressUpdate {

	public QTProgressUpdateSwing() {
	}

	public void setProgess(int progess) {
		// Progress is not displayed
	}

}
