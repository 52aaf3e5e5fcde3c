package com.cybemex.conv;

import static com.cybemex.conv.ConvTestSupport.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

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
		assertEquals("!Type:Prices\n\"ACME\",10.50,\"03/15/2005\"\n^\n"
				+ "!Option:AutoSwitch\n!Account\nNChecking\nTBank\n^\n!Clear:AutoSwitch\n"
				+ "!Option:AutoSwitch\n!Account\nNChecking\nTBank\n^\n!Type:Bank\nD01/01/2020\nT-5.00\nPShop\n^\n", out.toString());
	}
}
