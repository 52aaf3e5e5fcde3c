/*
 * Tests QIFReader by passing sections through QIFWriter and CSVWriter and checking the text
 * written. It also checks that failures are reported: a failing input makes Convert return false,
 * and a failing output is checked through the status log text.
 */
package com.cybemex.conv;

import static com.cybemex.conv.ConvTestSupport.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import javax.swing.JTextArea;

import com.cybemex.swing.QTStatusTextSwing;

import org.junit.Test;

public class QIFReaderTest {

	@Test
	public void oneAccountListAfterPricesIsWrittenWithItsBankRecords() {
		String qif = "!Type:Prices\n\"ACME\",10 1/2,\"3/15'05\"\n^\n"
				+ "!Option:AutoSwitch\n!Account\nNChecking\nTBank\n^\n!Clear:AutoSwitch\n"
				+ "!Type:Bank\nD1/1/2020\nT-5.00\nPShop\n^\n";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String title = title("QIF2QIF");
		convert(new QIFReader(stream(qif), qif.length(), title), new QIFWriter(title, out, null, "Bank"));
		// The price "10 1/2" becomes 10.50 and "3/15'05" becomes 03/15/2005. The account list is
		// kept, and an !Account header is written again before the bank section.
		assertEquals("!Type:Prices\n\"ACME\",10.50,\"03/15/2005\"\n^\n"
				+ "!Option:AutoSwitch\n!Account\nNChecking\nTBank\n^\n!Clear:AutoSwitch\n"
				+ "!Account\nNChecking\nTBank\n^\n!Type:Bank\nD01/01/2020\nT-5.00\nPShop\n^\n", out.toString());
	}

	/**
	 * The timeout fails the test if a failing stream makes Convert keep retrying instead of
	 * returning.
	 */
	@Test(timeout = 10000)
	public void failedReadsAndWritesAreReported() {
		String title = title("QIF2CSV");
		// 100 is only the stated length; the stream fails on its very first read.
		assertFalse(new QIFReader(failingInput(), 100, title).Convert(new CSVWriter(title, new ByteArrayOutputStream()),
				null, new QTStatusTextSwing(new JTextArea())));
		assertFalse(new CSVReader(failingInput(), 100, title, new ArrayList<StockSymbol>()).Convert(
				new QIFWriter(title, new ByteArrayOutputStream(), null, "In.csv"), null, new QTStatusTextSwing(new JTextArea())));
		String qif = "!Type:Bank\nD1/2/24\nT-10.00\nPCafe\n^\n";
		String log = convert(new QIFReader(stream(qif), qif.length(), title), new CSVWriter(title, failingOutput()));
		assertTrue(log, log.contains("Cannot write the output: Disk full\n"));
	}

	@Test
	public void accountListAtTheTopOfAFileIsWritten() {
		String qif = "!Option:AutoSwitch\n!Account\nNChecking\nTBank\nDMain checking\n^\nNVisa\nTCCard\nDTravel card\nL5000.00\n^\n!Clear:AutoSwitch\n"
				+ "!Account\nNChecking\nTBank\n^\n!Type:Bank\nD1/2/24\nT-10.00\nPCafe\n^\n";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String title = title("QIF2CSV");
		String log = convert(new QIFReader(stream(qif), qif.length(), title), new CSVWriter(title, out));
		// The log numbers the two listed accounts 2 and 3, and an account list at the top must not
		// raise "No QIF Type".
		assertTrue(log, log.contains("2: Account Checking  Bank\n3: Account Visa  CCard\n") && !log.contains("No QIF Type"));
		// The account list becomes a !Type:Account CSV section, with an empty Line of Credit for
		// Checking; the bank section's header names its account after ';'.
		assertTrue(out.toString(), out.toString().startsWith("!Type:Account\nAccount Name,Account Type,Line of Credit,Description\n"
				+ "\"Checking\",\"Bank\",\"\",\"Main checking\"\n\"Visa\",\"CCard\",\"5000.00\",\"Travel card\"\n\n!Type:Bank;Checking\n"));
		assertTrue(out.toString(), out.toString().endsWith("\n1/2/2024,,\"Cafe\",,-10.00,\"\",\"\"\n"));
	}
}
