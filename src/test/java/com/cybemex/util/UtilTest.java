/*
 * Checks the shared utility classes one behaviour at a time. It covers the XIRR solver and its
 * demo main, date parsing in several formats, a table whose footer is drawn as the scroll pane's
 * viewport border, and resource lookup from a packaged archive. It also covers percent and number
 * renderers, null-tolerant ordering of coloured values, and a few small helpers and format IDs.
 * The tests share only the temporary folder, used by the archive test.
 */
package com.cybemex.util;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.JScrollPane;
import javax.swing.table.JTableHeader;
import javax.swing.table.AbstractTableModel;

import com.cybemex.SwingTestSupport;

import org.joda.time.LocalDate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void xirrFindsTheRateAndMainPrintsIt() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Xirr.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// The message is passed as the assertion text so a failure shows what main actually
		// printed.
		assertTrue(printed.toString(), printed.toString().startsWith("Answer is 0.0602"));

		Xirr irr = new Xirr();
		ArrayList<Xirr.XiirTransaction> flows = new ArrayList<Xirr.XiirTransaction>();
		flows.add(irr.new XiirTransaction(40.0, new LocalDate(2011, 1, 1)));
		flows.add(irr.new XiirTransaction(70.0, new LocalDate(2012, 1, 1)));
		// Both flows are positive, so no rate brings their net value to zero, and the call is
		// expected to give NaN.
		assertTrue(Double.isNaN(Xirr.xirr(flows, 0.07, 0.000001, 20)));
	}

	@Test
	public void dateParserFormats() {
		LocalDate jan5 = new LocalDate(2010, 1, 5);
		for (String s : new String[] { "Jan 5, 2010", "5-Jan-2010", "01/05/2010", "01-05-2010" }) {
			assertEquals(s, jan5, DateParser.ParseLocal(s));
			assertEquals(s, jan5.toDate(), DateParser.ParseUtil(s));
		}
		// ParseLocal rejects month 13 with null, while ParseUtil is expected to roll month 13 of
		// 2010 over into January 2011.
		assertNull(DateParser.ParseLocal("13/01/2010"));
		assertEquals(new LocalDate(2011, 1, 1).toDate(), DateParser.ParseUtil("13/01/2010"));
	}

	/**
	 * Model of one row and two columns; footersRead records which columns had their footer value
	 * fetched during painting.
	 */
	static class Footed extends AbstractTableModel implements TableModelFooter {
		Set<Integer> footersRead = new HashSet<Integer>();
		public int getRowCount() { return 1; }
		public int getColumnCount() { return 2; }
		public Object getValueAt(int row, int col) { return col; }
		public Object getFooterValue(int col) { footersRead.add(col); return "total " + col; }
		public String getToolTip(int column) { return null; }
	}

	@Test
	public void tableFooterBecomesTheViewportBorder() {
		Footed model = new Footed();
		JTableFooter outside = new JTableFooter(model);
		// A table not yet placed in a scroll pane cannot install its footer, so initFooter reports
		// false.
		assertFalse(outside.initFooter());

		JTableFooter table = new JTableFooter(model);
		JScrollPane scroll = new JScrollPane(table);
		assertTrue(table.initFooter());
		assertSame(table, scroll.getViewportBorder());
		scroll.setSize(300, 200);
		scroll.doLayout();
		scroll.paint(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
		// Painting the laid-out pane must fetch the footer for both columns, 0 and 1.
		assertEquals(Set.of(0, 1), model.footersRead);
		JTableHeader header = table.getTableHeader();
		// The header tooltip comes from getToolTip, which this model leaves null.
		assertNull(header.getToolTipText(new MouseEvent(header, MouseEvent.MOUSE_MOVED, 0, 0, 10000, 5, 0, false)));
	}

	@Test
	public void resourceFileLookupRunsFromAnArchive() throws Exception {
		// A packaged archive has no class path root, and a name found nowhere gives null.
		File dir = tmp.getRoot(), jar = new File(dir, "util.jar");
		// Only this one class goes into the archive, so the lookup runs with nothing else from the
		// project on its class path.
		String cls = "com/cybemex/util/FindResouceFile.class";
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new JarEntry(cls));
			out.write(FindResouceFile.class.getResourceAsStream("/" + cls).readAllBytes());
		}
		File probe = SwingTestSupport.write(dir, "Probe.java", "public class Probe { public static void main(String[] a) {"
				+ " System.out.print(com.cybemex.util.FindResouceFile.findResouceFile(\"none.txt\")); } }");
		// Given a .java path, the java launcher compiles and runs the source in memory. The
		// working directory is the temporary folder, which holds no none.txt.
		Process java = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", jar.getPath(), probe.getPath())
				.directory(dir).redirectErrorStream(true).start();
		// Printing null shows the lookup gave null rather than throwing when the class comes from
		// an archive.
		assertEquals("null", new String(java.getInputStream().readAllBytes()));
	}

	@Test
	public void renderersFormatOrGiveEmpty() {
		assertEquals("12.50%", NumberRenderer.getPercentRenderer(2).getValue(0.125));
		// A positive digit count keeps trailing zeros; a negative one drops them, so 0.125 gives
		// 12.5% and 0.5 gives 50%.
		assertEquals("12.5%", NumberRenderer.getPercentRenderer(-2).getValue(0.125));
		assertEquals("50%", NumberRenderer.getPercentRenderer(-2).getValue(0.5));
		FormatRenderer renderer = NumberRenderer.getNumberRenderer(2);
		assertEquals("", renderer.getValue("not a number"));
		renderer.setValue(new Date());
		// Values that are not numbers render as empty text rather than raising an error.
		assertEquals("", renderer.getText());
	}

	@Test
	public void orderingWithNulls() {
		// apple is expected before Banana, which a case-sensitive compare would reverse. The red
		// colour plays no part in the ordering.
		assertTrue(new ColoredString("apple", Color.RED).compareTo(new ColoredString("Banana", null)) < 0);
		// A null value on either side compares as equal, for strings, numbers and dates alike.
		assertEquals(0, new ColoredString(null, null).compareTo(new ColoredString("x", null)));
		assertTrue(new ColoredNumber(-1.0, null).compareTo(new ColoredNumber(2.0, null)) < 0);
		assertEquals(0, new ColoredNumber(1.0, null).compareTo(new ColoredNumber(null, null)));
		assertTrue(new ColoredDate(new Date(2000), null).compareTo(new ColoredDate(new Date(1000), null)) > 0);
		assertEquals(0, new ColoredDate(null, null).compareTo(new ColoredDate(new Date(), null)));

		ArrayListI<Integer> list = new ArrayListI<Integer>(new int[] { 3, 1, 2 });
		assertArrayEquals(new int[] { 3, 1, 2 }, list.toArrayI());
		// The list's text form leaves a separator after the last element.
		assertEquals("[3, 1, 2, ]", list.toString());
		assertNotNull(FindResouceFile.findResouceFile("ofx/bank.ofx"));
		assertTrue(Holidays.holidays.contains(new LocalDate(2013, 12, 25)));
		ArrayList<String> rows = new ArrayList<String>(java.util.Arrays.asList("b", "a", "c"));
		rows.sort(new TableCompareNumbers<String>());
		// Text that is not numeric compares as equal, and the list sort is stable, so the order
		// stays as given.
		assertEquals("[b, a, c]", rows.toString());
	}

	@Test
	public void convqtIdsAreTheirDocumentedConstants() {
		assertEquals("QIF", com.cybemex.convqt.QTCSV.getID());
		assertEquals("QBO", com.cybemex.convqt.QTQBO.getID());
		assertEquals("QFX", com.cybemex.convqt.QTQFX.getID());
		assertEquals("CSV", com.cybemex.convqt.QTQIF.getID());
	}
}
