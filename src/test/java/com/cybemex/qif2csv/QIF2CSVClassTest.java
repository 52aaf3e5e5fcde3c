/*
 * Drives the QIF2CSV desktop window end to end through its constructor, the same entry point the
 * command line uses, with a file path, a web address or no argument. Each test builds a fresh
 * instance in the shared app field, then checks the CSV written beside the input, the status and
 * output panes, menus, dialogs or saved preferences. The converted text is compared against the
 * fixed bank sample below. Windows left open by one test are disposed after it, so dialog lookups
 * in the next test do not find them.
 */
package com.cybemex.qif2csv;

import static com.cybemex.SwingTestSupport.*;
import static org.junit.Assert.*;

import com.cybemex.conv.CybeMexAbout;
import com.cybemex.conv.QTInit;
import com.cybemex.conv.QTPrefs;
import com.sun.net.httpserver.HttpServer;

import java.awt.Rectangle;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QIF2CSVClassTest {

	/**
	 * After Date to Memo come ten split groups, each holding category, memo and amount, so a
	 * record can carry up to ten splits.
	 */
	static final String BANK_HEADER = "Date,Number,Payee,Cleared,Amount,Category,Memo,"
			+ "Split1C,Split1M,Split1,Split2C,Split2M,Split2,Split3C,Split3M,Split3,"
			+ "Split4C,Split4M,Split4,Split5C,Split5M,Split5,Split6C,Split6M,Split6,Split7C,Split7M,Split7,"
			+ "Split8C,Split8M,Split8,Split9C,Split9M,Split9,Split10C,Split10M,Split10\n";

	/**
	 * The second record uses the apostrophe year form and has no check number; its two splits
	 * include a bracketed transfer account.
	 */
	static final String BANK_QIF = "!Type:Bank\nD1/15/2020\nT-25.00\nN101\nPGrocery\nLFood\n^\n"
			+ "D1/16'20\nT-100.00\nPUtility\nSUtilities\nEElectric\n$-60.00\nS[Savings]\n$-40.00\n^\n";

	/**
	 * Text fields are quoted while amounts and the empty Cleared column are not. The split-free
	 * first row stops after Memo, and the second row's missing number leaves an empty field.
	 */
	static final String BANK_CSV = "!Type:Bank;Account\n" + BANK_HEADER
			+ "1/15/2020,101,\"Grocery\",,-25.00,\"Food\",\"\"\n"
			+ "1/16/2020,,\"Utility\",,-100.00,\"\",\"\",\"Utilities\",\"Electric\",-60.00,\"[Savings]\",\"\",-40.00\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	QIF2CSVClass app;

	@After
	public void closeWindows() {
		// Dialogs such as the trial notice or overwrite prompt would otherwise outlive the test
		// and be matched by the next test's searches.
		for (Window w : Window.getWindows())
			w.dispose();
	}

	@Test
	public void windowTitleComesFromTheLicenceCheck() {
		app = new QIF2CSVClass(new String[0]);
		// Without a licence the check gives the trial title, so this pins both the value and the
		// fact that the frame takes it.
		assertEquals("QIF2CSV Converter Trial", new QTInit("QIF2CSV").get());
		assertEquals(new QTInit("QIF2CSV").get(), app.frame.getTitle());
	}

	@Test
	public void fileNamedOnTheCommandLineBecomesCsvBesideIt() throws Exception {
		// A lower-case investment type and a security name with a comma, then a bank section,
		// which is read as bank records.
		File qif = write(tmp.getRoot(), "Both.qif", "!Type:invst\nD2/3/2020\nNBuy\nYAcme, Inc.\nI25.00\nQ40\nT1010.00\nO10.00\n^\n"
				+ "D2/10/2020\nNDiv\nYAcme, Inc.\nT12.50\n^\n" + BANK_QIF);
		app = new QIF2CSVClass(new String[] { qif.getPath() });
		closeTrialWarning();
		// The lower-case type is written as Invst. The comma-containing security stays inside one
		// quoted field, quantity 40 and price 25.00 come out as 40.0 and 25.0, and a blank line
		// separates the investment section from the bank section.
		assertEquals("!Type:Invst;Account\n"
				+ "Date,Action,Security,Cleared,Units,Price,Total,Commission,Transfer,Memo\n"
				+ "2/3/2020,Buy,\"Acme, Inc.\",\"\",\"40.0\",\"25.0\",\"1010.00\",\"10.00\",\"\",\"\"\n"
				+ "2/10/2020,Div,\"Acme, Inc.\",\"\",\"\",\"\",\"12.50\",\"\",\"\",\"\"\n\n" + BANK_CSV,
				read(new File(tmp.getRoot(), "Both.csv")));
		assertTrue(app.pane.statusTextArea.getText().contains("Writing " + new File(tmp.getRoot(), "Both.csv")));
		// A file argument writes to disk only, so the output pane is never created.
		assertNull(app.pane.outputTextArea);
	}

	@Test
	public void trialWritesOnlyTheFirstTenRecords() throws Exception {
		StringBuilder qif = new StringBuilder("!Type:Bank\n");
		for (int i = 1; i <= 12; i++)
			qif.append("D1/" + i + "/2020\nT-" + i + ".00\nPShop " + i + "\n^\n");
		app = new QIF2CSVClass(new String[] { write(tmp.getRoot(), "Many.qif", qif.toString()).getPath() });
		closeTrialWarning();
		String csv = read(new File(tmp.getRoot(), "Many.csv"));
		assertTrue(csv.contains("\"Shop 10\""));
		assertFalse(csv.contains("\"Shop 11\""));
		// The expected 12 lines are the type line, the header and ten records, so Shop 11 and Shop
		// 12 are dropped.
		assertEquals(12, csv.split("\n").length);
	}

	@Test
	public void addressShowsCsvInTheOutputPane() throws Exception {
		HttpServer server = serve("/Bank.qif", BANK_QIF);
		try {
			app = new QIF2CSVClass(new String[] {
					"http://127.0.0.1:" + server.getAddress().getPort() + "/Bank.qif" });
			closeTrialWarning();
			// An address argument sends the CSV to the output pane rather than to a file.
			assertEquals(BANK_CSV, app.pane.outputTextArea.getText());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void openMenuConvertsTheChosenFile() throws Exception {
		File qif = write(tmp.getRoot(), "Bank.qif", BANK_QIF);
		app = new QIF2CSVClass(new String[0]);
		JMenu file = app.frame.getJMenuBar().getMenu(0);
		assertEquals("Open QIF File...", file.getItem(0).getText());
		// invokeLater is used because the click opens a modal chooser, and the test must stay free
		// to find and drive it.
		SwingUtilities.invokeLater(() -> file.getItem(0).doClick());
		JFileChooser chooser = find(waitForDialog("Open"), JFileChooser.class, null);
		assertEquals("qif", ((javax.swing.filechooser.FileNameExtensionFilter) chooser.getFileFilter())
				.getExtensions()[0]);
		// Selection and approval run on the event thread, since Swing components must be changed
		// there.
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(qif);
			chooser.approveSelection();
		});
		closeTrialWarning();
		assertEquals(BANK_CSV, read(new File(tmp.getRoot(), "Bank.csv")));
		// The chooser keeps the approved file selected for the next open.
		assertEquals(qif, app.fileChooser.getSelectedFile());
	}

	@Test
	public void declinedOverwriteWritesNothing() throws Exception {
		File qif = write(tmp.getRoot(), "Bank.qif", BANK_QIF);
		File csv = write(tmp.getRoot(), "Bank.csv", "keep me");
		// The constructor blocks on the overwrite prompt, so it runs on its own thread while this
		// one answers the dialog.
		Thread start = new Thread(() -> app = new QIF2CSVClass(new String[] { qif.getPath() }));
		start.start();
		press(waitForDialog("Confirm"), "No");
		// The join is capped at ten seconds so a constructor that never returns cannot hang the
		// test.
		start.join(10000);
		assertEquals("keep me", read(csv));
		assertFalse(app.pane.statusTextArea.getText().contains("Writing"));
	}

	@Test
	public void boundsSavedAtExitAreUsedByTheNextWindow() throws Exception {
		app = new QIF2CSVClass(new String[0]);
		Rectangle bounds = new Rectangle(40, 50, 610, 420);
		SwingUtilities.invokeAndWait(() -> app.frame.setBounds(bounds));
		// Saving the window bounds and last file here is what lets the second instance restore
		// both.
		QTPrefs.shutdown("QIF2CSV", app.prefs, app.frame, tmp.getRoot(), new File(tmp.getRoot(), "Bank.qif"));
		app.frame.dispose();
		app = new QIF2CSVClass(new String[0]);
		assertEquals(bounds, app.frame.getBounds());
		assertEquals(new File(tmp.getRoot(), "Bank.qif"), app.fileChooser.getSelectedFile());
	}

	@Test
	public void aboutShowsProductAndVersion() throws Exception {
		app = new QIF2CSVClass(new String[0]);
		JMenu help = app.frame.getJMenuBar().getMenu(1);
		SwingUtilities.invokeLater(() -> help.getItem(0).doClick());
		// The dialog opens after the queued click runs, so the test waits until an About window of
		// the expected class exists.
		waitFor(() -> findDialog("About") instanceof CybeMexAbout, "About");
		assertNotNull(find(findDialog("About"), JLabel.class, "QIF2CSV Converter"));
		assertNotNull(find(findDialog("About"), JLabel.class, "Version 3.00"));
		press(findDialog("About"), "OK");
	}

	@Test
	public void harmlessMistakesAreLogged() throws Exception {
		app = new QIF2CSVClass(new String[] { new File(tmp.getRoot(), "Missing.qif").getPath() });
		assertTrue(app.pane.statusTextArea.getText().contains("Cannot open QIF file"));
		app.frame.dispose();

		File notype = write(tmp.getRoot(), "NoType.qif", "D1/15/2020\nT-25.00\n^\nD1/16/2020\nT-5.00\n^\n");
		app = new QIF2CSVClass(new String[] { notype.getPath() });
		closeTrialWarning();
		assertTrue(app.pane.statusTextArea.getText().contains("No QIF Type found"));
		app.frame.dispose();

		int closedPort;
		// Binding to port 0 picks a free loopback port, and closing the socket at once leaves a
		// port where nothing listens.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Both streams are captured because the URL failure is printed to the console rather than
		// to the status pane.
		System.setOut(new PrintStream(printed, true));
		System.setErr(new PrintStream(printed, true));
		try {
			app = new QIF2CSVClass(new String[] { "http://127.0.0.1:" + closedPort + "/none.qif" });
			// The pause gives work that continues after the constructor returns time to print its
			// message.
			Thread.sleep(500);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		assertTrue(printed.toString().contains("Cannot open URL"));
		assertFalse(printed.toString().contains("IOExeception"));
		assertEquals("", app.pane.outputTextArea.getText());
	}
}
