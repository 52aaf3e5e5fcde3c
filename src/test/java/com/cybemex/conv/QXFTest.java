/*
 * Tests QXFReader and QXFWriter in three ways. A QIF file with categories, splits and transfers
 * goes to QXF and back to QIF. A truncated QXF must stop the conversion. A hand-made QXF resource
 * is read into QIF, rewritten as QXF, and that output is read into CSV.
 */
package com.cybemex.conv;

import static com.cybemex.conv.ConvTestSupport.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

import javax.swing.JTextArea;

import com.cybemex.swing.QTStatusTextSwing;

import org.junit.Test;

public class QXFTest {


	/**
	 * Products ending in CSV get CSVWriter, those ending in QXF get QXFWriter, and any other gets
	 * QIFWriter; the length passed is the byte count.
	 */
	static String qxfInto(byte[] qxf, String product) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String title = title(product);
		QTWriter writer = product.endsWith("CSV") ? new CSVWriter(title, out)
				: product.endsWith("QXF") ? new QXFWriter(title, out, null, "In.qxf")
				: new QIFWriter(title, out, null, "In.qxf");
		convert(new QXFReader(new ByteArrayInputStream(qxf), qxf.length, title), writer);
		return out.toString();
	}

	@Test
	public void qifThroughQxfAndBackKeepsSplitsAndTransfers() {
		String accounts = "!Option:AutoSwitch\n!Account\nNChecking\nTBank\n^\nNSavings\nTBank\n^\nNVisa\nTCCard\n^\n!Clear:AutoSwitch\n";
		String checking = "D01/02/2020\nCR\nT-80.00\nN101\nPPower Co\n"
				+ "S[Savings]\nETo savings\n$-30.00\nSUtilities\n$-50.00\n^\n"
				+ "D01/03/2020\nCC\nT-20.00\nPCafe\nLUtilities\n^\n";
		String visa = "D01/04/2020\nT-15.00\nPBookshop\nSUtilities\nEDinner\n$-5.00\nS\n$-10.00\n^\n";
		String qif = "!Type:Cat\nNUtilities\nE\n^\nN_IntInc\nI\n^\n" + accounts
				+ "!Account\nNChecking\nTBank\n^\n!Type:Bank\n" + checking
				+ "!Account\nNVisa\nTCCard\n^\n!Type:CCard\n" + visa;
		ByteArrayOutputStream qxf = new ByteArrayOutputStream();
		String title = title("QIF2QXF");
		String log = convert(new QIFReader(stream(qif), qif.length(), title), new QXFWriter(title, qxf, null, "In.qif"));
		// Checking holds two records, so the log reports 2 transactions for it.
		assertTrue(log, log.contains("Finished Checking, created 2 transactions"));
		assertTrue(qxf.toString().contains("<NAME>_IntInc</NAME><SYSCAT>0</SYSCAT><DETAIL><TYPE>1</TYPE><HIDDEN>1</HIDDEN>"));

		// Read back as QIF, each category gains an R0 line. Everything else matches the input,
		// including the split with an empty category and the [Savings] transfer.
		assertEquals("!Type:Cat\nNUtilities\nE\nR0\n^\nN_IntInc\nI\nR0\n^\n" + accounts
				+ "!Account\nNChecking\nTBank\n^\n!Type:Bank\n" + checking
				+ "!Account\nNVisa\nTCCard\n^\n!Type:CCard\n" + visa,
				qxfInto(qxf.toByteArray(), "QXF2QIF"));
	}

	@Test(timeout = 10000)
	public void brokenQxfEndsTheConversion() {
		String title = title("QXF2QIF");
		JTextArea log = new JTextArea();
		// The input stops after two opening tags, and 24 is its length.
		assertFalse(new QXFReader(stream("<QUICKENCLOUDV1><CMMTRQ>"), 24, title).Convert(
				new QIFWriter(title, new ByteArrayOutputStream(), null, "In.qxf"), null, new QTStatusTextSwing(log)));
		assertTrue(log.getText(), log.getText().contains("Cannot read the QXF file"));
	}

	@Test
	public void handMadeQxfKeepsItsSplitsAndTags() throws Exception {
		// readAllBytes on an InputStream needs Java 9 or later.
		byte[] qxf = new FileInputStream(getClass().getResource("/qxf/tags.qxf").getFile()).readAllBytes();
		assertTrue(qxfInto(qxf, "QXF2QIF").contains("!Type:Bank\nD01/05/2020\nCC\nT-70.00\nPHotel\n"
				+ "S[Savings]\nEDeposit back\n$-40.00\nSDining\n$-30.00\n^\n"));

		// Rewritten as QXF, the tag and each split's CATSID and TAGSID links are kept as they were
		// read.
		String again = qxfInto(qxf, "QXF2QXF");
		assertTrue(again, again.contains("<TAGV2><SID>0002000300000000000000000000000000000001</SID><NAME>Trip</NAME></TAGV2>"));
		assertTrue(again, again.contains("<DESC>Deposit back</DESC></SPLIT><SPLIT><SID>0002000500000000000000000000000000000002</SID>"
				+ "<AMOUNT>-30.00</AMOUNT><CATSID>0002000200000000000000000000000000000001</CATSID>"
				+ "<TAGSID>0002000300000000000000000000000000000001</TAGSID></SPLIT>"));
		// Reading the rewritten QXF back as CSV gives a !Type:Tag section and a row where each
		// split's category, memo and amount follow in turn.
		String csv = qxfInto(again.getBytes(), "QXF2CSV");
		assertTrue(csv, csv.contains("!Type:Tag\nTag Name,Description\n\"Trip\","));
		assertTrue(csv, csv.contains("1/5/2020,,\"Hotel\",C,-70.00,\"\",\"\",\"[Savings]\",\"Deposit back\",-40.00,\"Dining\",\"\",-30.00\n"));
	}
}
