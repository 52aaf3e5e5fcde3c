/*
 * A JTabbedPane subclass that adds nothing beyond a fixed serialization version.
 */
package com.cybemex.util;

import javax.swing.JTabbedPane;

public class JTabbedPaneInvis extends JTabbedPane {

	private static final long serialVersionUID = 1L;

}
