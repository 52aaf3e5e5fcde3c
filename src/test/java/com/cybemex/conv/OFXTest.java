/*
 * Tests OFX and QFX conversion. OFXReader output goes through QIFWriter or CSVWriter and is
 * compared as exact text. OFXWriter output, written from OFX or QIF, is read back with OFXReader
 * to check that the same records survive. Input files come from /ofx/ on the test classpath, and
 * the QFX files written are temporary files.
 */
package com.cybemex.conv;

import static com.cybemex.conv.ConvTestSupport.*;
import static org.junit.Assert.*;

import com.cybemex.SwingTestSupport;
import com.cybemex.swing.QTStatusTextSwing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.swing.JTextArea;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OFXTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static String readOFX(File ofx, String product) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String title = title(product);
		// Products ending in CSV get CSVWriter; any other product gets QIFWriter, named after the
		// input file.
		QTWriter writer = product.endsWith("CSV") ? new CSVWriter(title, out)
				: new QIFWriter(title, out, null, ofx.getName());
		convert(new OFXReader(new FileInputStream(ofx), ofx.length(), title), writer);
		return out.toString();
	}

	static File resource(String name) {
		// getFile gives a usable path only while the resource is a plain file on disk.
		return new File(OFXTest.class.getResource("/ofx/" + name).getFile());
	}

	@Test
	public void sgmlBankStatementIntoQif() throws Exception {
		// As the expected text shows, each transaction gains CC, and N holds either the check
		// number or the transaction type.
		assertEquals("!Account\nN1234567\nTBank\n^\n!Type:Bank\n"
				+ "D01/05/2020\nCC\nT-42.50\nNDEBIT\nPGrocery Store\nMWeekly food\n^\n"
				+ "D01/10/2020\nCC\nT-300.00\nN2045\nPLandlord\nMT1002\n^\n"
				+ "D01/15/2020\nCC\nT1500.00\nNCREDIT\nPPayroll\nMT1003\n^\n",
				readOFX(resource("bank.ofx"), "QFX2QIF"));
	}

	/**
	 * Expected QIF for invest.ofx, shared by two tests: securities come first, then one Invst
	 * account. Amounts have two decimals, and prices and quantities have one.
	 */
	static final String INVEST_QIF = "!Type:Security\nNAcme Corporation\nSACME\nTStock\n^\n"
			+ "!Type:Security\nNIndex Fund\nSINDXX\nTMutual Fund\n^\n"
			+ "!Account\nNINV-77\nTInvst\n^\n!Type:Invst\n"
			+ "D01/03/2020\nNBuy\nCC\nYAcme Corporation\nI25.0\nQ40.0\nU1010.00\nT1010.00\nO10.00\n$1010.00\n^\n"
			+ "D01/10/2020\nNSell\nCC\nYIndex Fund\nI12.0\nQ10.0\nU120.00\nT120.00\n$120.00\n^\n"
			+ "D01/15/2020\nNCGLong\nCC\nYAcme Corporation\nU33.00\nT33.00\n$33.00\n^\n"
			+ "D01/20/2020\nNShrsIn\nCC\nYIndex Fund\nQ5.0\nU0.00\nT0.00\n$0.00\n^\n"
			+ "D01/25/2020\nNCash\nCC\nY\nU-200.00\nT-200.00\nMWithdrawal\n$-200.00\n^\n";

	@Test
	public void xmlInvestmentStatementIntoQifAndCsv() throws Exception {
		assertEquals(INVEST_QIF, readOFX(resource("invest.ofx"), "OFX2QIF"));

		// In CSV, dates drop leading zeros and the security list ends with a blank line. The
		// account line repeats the account id after '|', and empty fields are quoted.
		assertEquals("!Type:Security\nSecurity Name,Symbol,Type,Cusip\n"
				+ "\"Acme Corporation\",\"ACME\",\"Stock\",000111222\n"
				+ "\"Index Fund\",\"INDXX\",\"Mutual Fund\",999888777\n\n"
				+ "!Type:Invst;INV-77|INV-77\n"
				+ "Date,Action,Security,Cleared,Units,Price,Total,Commission,Transfer,Memo\n"
				+ "1/3/2020,Buy,\"Acme Corporation\",\"C\",\"40.0\",\"25.0\",\"1010.00\",\"10.00\",\"\",\"\"\n"
				+ "1/10/2020,Sell,\"Index Fund\",\"C\",\"10.0\",\"12.0\",\"120.00\",\"\",\"\",\"\"\n"
				+ "1/15/2020,CGLong,\"Acme Corporation\",\"C\",\"\",\"\",\"33.00\",\"\",\"\",\"\"\n"
				+ "1/20/2020,ShrsIn,\"Index Fund\",\"C\",\"5.0\",\"\",\"\",\"\",\"\",\"\"\n"
				+ "1/25/2020,Cash,\"\",\"C\",\"\",\"\",\"-200.00\",\"\",\"\",\"Withdrawal\"\n",
				readOFX(resource("invest.ofx"), "OFX2CSV"));
	}

	@Test
	public void investmentStatementIntoQfxIsOneStatement() throws Exception {
		File ofx = resource("invest.ofx"), qfx = tmp.newFile("invest.qfx");
		String title = title("OFX2QFX");
		try (FileOutputStream out = new FileOutputStream(qfx)) {
			convert(new OFXReader(new FileInputStream(ofx), ofx.length(), title),
					new OFXWriter(title, out, null, null, null, "invest.ofx", true, new ArrayList<StockSymbol>()));
		}
		String text = SwingTestSupport.read(qfx);
		// split(...).length - 1 counts occurrences only while the tag is not at the very end of
		// the text, which holds for each tag checked here.
		assertEquals(text, 1, text.split("<OFX>").length - 1);
		assertEquals(text, 1, text.split("<INVSTMTMSGSRSV1>").length - 1);
		assertEquals(text, 1, text.split("<SECLIST>").length - 1);
		// The writer ends each line with CRLF.
		assertTrue(text, text.endsWith("</SECLISTMSGSRSV1>\r\n</OFX>\r\n"));
		// The writer names a cash move by its action and lists every security as a stock.
		assertEquals(INVEST_QIF.replace("TMutual Fund", "TStock").replace("MWithdrawal", "MCash"),
				readOFX(qfx, "QFX2QIF"));
	}

	@Test
	public void shortAndOptionSalesGetTheirSellTypes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		OFXWriter writer = new OFXWriter(title("QIF2QFX"), out, null, null, null, "In.qif", true, new ArrayList<StockSymbol>());
		// Drives the writer directly, opening an Invst account and section before writing the two
		// sales.
		writer.startAccount("Invst", "Broker", null, null, null, new QTStatusTextSwing(new JTextArea()));
		writer.startSection("Invst");
		QTWriter.QDate date = writer.new QDate(1, 5, 2021);
		new QIFInvActions();
		writer.writeInvestment(date, null, QIFInvActions.lookup("ShtSell"), "Acme", "ACME", "000111222", "Stock",
				null, null, false, null, "", null, 20, 10, 0, 200);
		writer.writeInvestment(date, null, QIFInvActions.lookup("Sell"), "Acme Call", "ACMEC", "000111333", "Option",
				null, null, false, null, "", null, 2, 100, 0, 200);
		writer.closeOutput(null);
		String text = out.toString();
		// Tabs are removed before matching so that indentation does not matter. ShtSell becomes
		// SELLSTOCK with SELLTYPE SELLSHORT, and the option sale is written under SELLOPT with
		// SELLTOCLOSE.
		assertTrue(text, text.replace("\t", "").contains("</INVSELL>\r\n<SELLTYPE>SELLSHORT\r\n</SELLSTOCK>\r\n<SELLOPT>"));
		assertTrue(text, text.contains("<OPTSELLTYPE>SELLTOCLOSE\r\n"));
	}

	@Test
	public void qifWrittenAsQfxReadsBackTheSameRecords() throws Exception {
		String qif = "!Type:Security\nNAcme Corporation\nSACME\nTStock\n^\n"
				+ "!Type:Security\nNIndex Fund\nSINDXX\nTMutual Fund\n^\n"
				+ "!Type:Invst\nD2/3/2020\nNBuy\nYAcme Corporation\nI25.00\nQ40\nT1010.00\nO10.00\n^\n"
				+ "D2/4/2020\nNBuy\nYIndex Fund\nI12.00\nQ10\nT120.00\n^\n"
				+ "D2/10/2020\nNDiv\nYAcme Corporation\nT12.50\n^\n"
				+ "D2/12/2020\nNSell\nYAcme Corporation\nI30.00\nQ5\nT150.00\n^\n"
				+ "!Type:Bank\nD1/15/2020\nT-25.00\nPGrocery\n^\n";
		File qfx = tmp.newFile("Inv.qfx");
		String title = title("QIF2QFX");
		String log;
		try (FileOutputStream out = new FileOutputStream(qfx)) {
			log = convert(new QIFReader(stream(qif), qif.length(), title),
					new OFXWriter(title, out, null, null, null, "Inv.qif", true, new ArrayList<StockSymbol>()));
		}
		// The OFX writer takes a single account, so the bank account after it is skipped.
		assertTrue(log, log.contains("1 Skipped"));
		// Only the ending is compared. Read back, each record gains CC, U and $ lines, and dates
		// take two digits, so D2/3/2020 becomes D02/03/2020.
		assertTrue(readOFX(qfx, "QFX2QIF").endsWith("!Type:Invst\n"
				+ "D02/03/2020\nNBuy\nCC\nYAcme Corporation\nI25.0\nQ40.0\nU1010.00\nT1010.00\nO10.00\n$1010.00\n^\n"
				+ "D02/04/2020\nNBuy\nCC\nYIndex Fund\nI12.0\nQ10.0\nU120.00\nT120.00\n$120.00\n^\n"
				+ "D02/10/2020\nNDiv\nCC\nYAcme Corporation\nU12.50\nT12.50\n$12.50\n^\n"
				+ "D02/12/2020\nNSell\nCC\nYAcme Corporation\nI30.0\nQ5.0\nU150.00\nT150.00\n$150.00\n^\n"));
	}
}
