/*
 * Drives the QTGetAccountInfo and QTGetFI dialogs by clicking their buttons, then checks which
 * IntuInfo fields change. Also checks where QTPrefs.getIniFilename places the ini file. Tests
 * change os.name and user.home so that lookups land in a temporary folder. After each test,
 * restore() sets both properties back and disposes every window, so no dialog from one test
 * matches a search in the next.
 */
package com.cybemex.conv;

import static com.cybemex.SwingTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DialogsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Captured when JUnit builds the instance for each test, before that test changes either
	 * property.
	 */
	String osName = System.getProperty("os.name");
	String userHome = System.getProperty("user.home");

	@After
	public void restore() {
		System.setProperty("os.name", osName);
		System.setProperty("user.home", userHome);
		for (Window w : Window.getWindows())
			w.dispose();
	}

	static void click(java.awt.Container c, String text) throws Exception {
		AbstractButton button = find(c, AbstractButton.class, text);
		// Unlike press, invokeAndWait returns only after the click has been handled, so the next
		// assertion sees its effect. Use it only for buttons that do not open a modal dialog.
		SwingUtilities.invokeAndWait(() -> button.doClick());
	}

	static QTWindow.IntuInfo info(String fid, String bankID, String accountID) {
		QTWindow.IntuInfo info = new QTWindow.IntuInfo();
		info.FID = fid;
		info.bankID = bankID;
		info.accountID = accountID;
		return info;
	}

	/** Stands in for a Mac, whose Quicken keeps fidir.txt under the home folder. */
	void macWithFidir(String text) throws Exception {
		System.setProperty("os.name", "Mac OS X");
		System.setProperty("user.home", tmp.getRoot().getPath());
		if (text != null)
			write(tmp.newFolder("Library", "Application Support", "Quicken Essentials", "Downloads"), "fidir.txt", text);
	}

	@Test
	public void accountInfoKeepsFieldsOnOkAndDropsThemOnCancel() throws Exception {
		JFrame frame = new JFrame();
		QTWindow.IntuInfo info = info("1234", "122000661", "111");
		QTGetAccountInfo dialog = new QTGetAccountInfo(frame, "Quicken account", info);
		JTextField fid = find(dialog.getContentPane(), JTextField.class, null);
		assertEquals("1234", fid.getText());
		fid.setText("5678");
		// Cancel leaves info.FID as it was despite the edited field, so the dialog writes its
		// fields back only on OK.
		click(dialog.getContentPane(), "Cancel");
		assertEquals("1234", info.FID);

		dialog = new QTGetAccountInfo(frame, "Quicken account", info);
		// The first JTextField found depth-first is the one holding the FID.
		find(dialog.getContentPane(), JTextField.class, null).setText("5678");
		click(dialog.getContentPane(), "OK");
		assertEquals("5678", info.FID);
		assertEquals("122000661", info.bankID);
		assertEquals("111", info.accountID);
	}

	@Test
	public void lookupFillsTheFidFromFidir() throws Exception {
		// Each row is a number followed by tab-separated fields. The expected list entry shows the
		// number, the name and the URL with its path dropped.
		String row = "\t\t\t%s\thttps://%s.example/ofx\t\t\t\t\tx%s\t\tyy\n";
		macWithFidir("FILIST\n2\n"
				+ String.format("10898" + row, "First Bank", "first", "1")
				+ String.format("4321" + row, "Second Bank", "second", "2"));
		QTWindow.IntuInfo info = info("", "", "");
		QTGetAccountInfo dialog = new QTGetAccountInfo(new JFrame(), "Quicken account", info);
		// press, not click: Lookup opens the FI list dialog, and invokeAndWait would block until
		// that dialog closed.
		press(dialog.getContentPane(), "Lookup...");
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof QTGetFI && w.isShowing())
					return true;
			return false;
		}, "the FI list");
		QTGetFI fi = null;
		for (Window w : Window.getWindows())
			if (w instanceof QTGetFI && w.isShowing())
				fi = (QTGetFI) w;
		JList<?> list = find(fi.getContentPane(), JList.class, null);
		assertEquals("4321   Second Bank - https://second.example", list.getModel().getElementAt(1));
		SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(1));
		click(fi.getContentPane(), "OK");
		// Choosing the second entry puts its number into the account dialog's field, and OK then
		// stores it in info.FID.
		click(dialog.getContentPane(), "OK");
		assertEquals("4321", info.FID);

		System.setProperty("user.home", tmp.newFolder("empty").getPath());
		// With a home folder that holds no fidir.txt, foundfidir stays false.
		assertFalse(new QTGetFI("Quicken", new JTextField()).foundfidir);
	}

	@Test
	public void iniFileIsProductFolderAndName() throws Exception {
		System.setProperty("user.home", tmp.getRoot().getPath());
		File ini = QTPrefs.getIniFilename("QIF2CSV");
		// The ini file sits under a folder named after the product in user.home, and
		// getIniFilename creates that folder.
		assertEquals(new File(new File(tmp.getRoot(), "QIF2CSV"), "QIF2CSV.ini"), ini);
		assertTrue(ini.getParentFile().isDirectory());
	}
}
