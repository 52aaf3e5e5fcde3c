/*
 * Tests CSVReader by converting CSV text into QIF with QIFWriter and comparing the exact result.
 * One test first writes QIF out as CSV with CSVWriter and then reads it back. The cases cover bank
 * rows, split columns, quoting, type lines, investment rows and lists found by their header alone.
 * A last case checks how StockSymbol values sort.
 */
package com.cybemex.conv;

import static com.cybemex.conv.ConvTestSupport.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class CSVReaderTest {

	static String csvToQif(String csv) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// "In.csv" becomes the account name whenever the CSV has no type line naming an account,
		// as the expected "NIn.csv" lines show.
		String title = title("CSV2QIF");
		convert(new CSVReader(stream(csv), csv.length(), title, new ArrayList<StockSymbol>()),
				new QIFWriter(title, out, null, "In.csv"));
		return out.toString();
	}

	@Test
	public void qifThroughCsvAndBackKeepsEveryRecord() {
		String bank = "!Type:Bank\nD01/15/2020\nT-25.00\nN101\nPGrocery\nLFood\n^\n"
				+ "D01/16/2020\nT-100.00\nPUtility\nSUtilities\nEElectric\n$-60.00\nS[Savings]\n$-40.00\n^\n";
		String qif = bank + "!Type:Memorized\nKC\nT-50.00\nPPower Co\nLUtilities\nMMonthly\n"
				+ "SUtilities\n$-30.00\nSInternet\n$-20.00\n^\n";
		ByteArrayOutputStream csv = new ByteArrayOutputStream();
		String title = title("QIF2CSV");
		convert(new QIFReader(stream(qif), qif.length(), title), new CSVWriter(title, csv));

		// After the round trip, the bank records come back unchanged after an "NAccount"/"TBank"
		// header, but the Memorized record puts its M line before L.
		assertEquals("!Account\nNAccount\nTBank\n^\n" + bank
				+ "!Type:Memorized\nKC\nT-50.00\nPPower Co\nMMonthly\nLUtilities\n"
				+ "SUtilities\n$-30.00\nSInternet\n$-20.00\n^\n", csvToQif(csv.toString()));
	}

	@Test
	public void bankColumnsQuotesAndTypeLines() {
		// Split<...> columns keep their categories, and doubled quotes become one.
		assertEquals("!Account\nNIn.csv\nTCCard\n^\n!Type:CCard\nD01/15/2021\nT-30.00\n"
				+ "PJoe's \"Best\" Diner\nMLunch\nSFood\n$-20.00\nSHousehold\n$-10.00\n^\n",
				csvToQif("Date,Payee,Amount,Split<Food>,Split<Household>,Memo\n"
						+ "01/15/2021,\"Joe's \"\"Best\"\" Diner\",-30.00,-20.00,-10.00,Lunch\n"));
		// A debit in the Type column, which also serves as the category, turns the amount negative.
		assertEquals("!Account\nNIn.csv\nTBank\n^\n!Type:Bank\nD01/15/2021\nT-12.50\nPGrocery Store\nLDebit\n^\n",
				csvToQif("Date,Description,Amount,Type\n01/15/2021,Grocery Store,12.50,Debit\n"));
		// A type line with an empty account name.
		assertEquals("!Account\nNIn.csv\nTBank\n^\n!Type:Bank\nD01/15/2021\nT-5.00\nPShop\n^\n",
				csvToQif("!Type:Bank \nDate,Payee,Amount\n01/15/2021,Shop,-5.00\n"));
	}

	@Test
	public void investmentRowsTakeTheirOwnNameAndCommission() {
		String qif = csvToQif("!Type:Invst;Broker\n"
				+ "Date,Action,Symbol,Security Name,Units,Price,Amount,Commission,Description\n"
				+ "01/05/2021,Buy,ACME,Acme Corporation,10,20.00,210.00,10.00,Bought\n"
				+ "01/06/2021,Div,ACME,Acme Corporation,,,15.00,,Dividend\n"
				+ "01/07/2021,IntInc,,,,,2.00,,Interest\n");
		// Price and units come back as decimals such as I20.0 and Q10.0, and U, T and $ copy the
		// Amount. O appears only when a commission is given, and a row with no security name gets
		// an empty Y line.
		assertEquals("!Account\nNBroker\nTInvst\n^\n!Type:Invst\n"
				+ "D01/05/2021\nNBuy\nYAcme Corporation\nI20.0\nQ10.0\nU210.00\nT210.00\nO10.00\nMBought\n$210.00\n^\n"
				+ "D01/06/2021\nNDiv\nYAcme Corporation\nU15.00\nT15.00\nMDividend\n$15.00\n^\n"
				+ "D01/07/2021\nNIntInc\nY\nU2.00\nT2.00\nMInterest\n$2.00\n^\n", qif);
	}

	@Test
	public void securitiesSortByTheFirstKeyBothHave() {
		StockSymbol beta = new StockSymbol("Beta", "BBB", "222"), alpha = new StockSymbol("Alpha", "AAA"),
				gamma = new StockSymbol("Gamma", null, "111");
		ArrayList<StockSymbol> list = new ArrayList<StockSymbol>(Arrays.asList(beta, alpha, gamma));
		// With natural order, alpha and beta both have symbols (AAA before BBB) and gamma and beta
		// both have the second key (111 before 222). Alpha against gamma shares neither, and the
		// expected result puts Alpha before Gamma by name.
		list.sort(null);
		assertEquals(Arrays.asList(alpha, gamma, beta), list);
		list = new ArrayList<StockSymbol>(Arrays.asList(beta, alpha, gamma));
		// Passing a StockSymbol as the Comparator must give the same order, so the result does not
		// depend on the fields of the instance used to compare.
		list.sort(new StockSymbol("Any", "ANY", "333"));
		assertEquals(Arrays.asList(alpha, gamma, beta), list);
	}

	@Test
	public void listsWithoutTypeLinesAreRecognised() {
		// With no type line, the header alone picks the section: Symbol,Price,Date gives Prices,
		// and Payee,Total,Category gives Memorized with an empty K line.
		assertEquals("!Type:Prices\n\"ACME\",21.50,\"01/08/2021\"\n^\n",
				csvToQif("Symbol,Price,Date\nACME,21.50,01/08/2021\n"));
		assertEquals("!Type:Memorized\nK\nT-50.00\nPPower Co\nLUtilities\n^\n",
				csvToQif("Payee,Total,Category\nPower Co,-50.00,Utilities\n"));
	}
}
