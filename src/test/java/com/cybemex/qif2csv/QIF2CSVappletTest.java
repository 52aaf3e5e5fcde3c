/*
 * Runs the converter's applet form without a browser by handing it a stub that supplies only the
 * inpFile parameter. One test checks that a served QIF file shows up converted in the applet's
 * output area, and one checks that too-short names add nothing to the page.
 */
package com.cybemex.qif2csv;

import static com.cybemex.SwingTestSupport.*;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Container;
import java.net.URL;

import javax.swing.JTextArea;

import org.junit.Test;

public class QIF2CSVappletTest {

	static QIF2CSVapplet start(final String inpFile) {
		QIF2CSVapplet applet = new QIF2CSVapplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			// Only getParameter matters here; the other stub methods give null or do nothing.
			public URL getDocumentBase() { return null; }
			public URL getCodeBase() { return null; }
			public String getParameter(String name) { return "inpFile".equals(name) ? inpFile : null; }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		applet.init();
		return applet;
	}

	@Test
	public void addressShowsCsvInTheAppletsOutputPane() throws Exception {
		HttpServer server = serve("/Bank.qif", QIF2CSVClassTest.BANK_QIF);
		try {
			Container content = start("http://127.0.0.1:" + server.getAddress().getPort() + "/Bank.qif")
					.getContentPane();
			// The output area is found inside whatever component the content pane's layout holds
			// in its south region.
			final JTextArea output = find((Container) ((BorderLayout) content.getLayout())
					.getLayoutComponent(BorderLayout.SOUTH), JTextArea.class, null);
			// The text is filled in after init returns, so the test polls until it matches the
			// expected CSV.
			waitFor(() -> output.getText().equals(QIF2CSVClassTest.BANK_CSV), "CSV in the output pane");
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void shortInputConvertsNothing() {
		// An empty name and the four-character "a.qi" both leave the content pane with no
		// components at all.
		assertEquals(0, start("").getContentPane().getComponentCount());
		assertEquals(0, start("a.qi").getContentPane().getComponentCount());
	}
}
