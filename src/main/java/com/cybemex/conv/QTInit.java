/*
 * Reads a license file, turns its text into bytes through a 41-character digit alphabet, and
 * RSA-decrypts them with a public key loaded as a serialized object. get(title) returns the title
 * unchanged when the key or license is missing, too short or fails to decrypt. It returns a
 * licensed title when the decrypted text starts with the product name and holds " 4:". It returns
 * an empty string when that text contains an expiry date that is unparsable or already past.
 */
package com.cybemex.conv;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.security.Key;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;

import org.joda.time.LocalDate;

/*
 QTInit - read and interpret license
 */
public class QTInit {

	/**
	 * Each character's position is its digit value, so base equals the table length, 41.
	 */
	static final char licArray[] = { '$', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F',
			'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a',
			'b', 'h', 'm', 'r' };
	static final long base = licArray.length;

	static final SimpleDateFormat fmt1 = new SimpleDateFormat("M/d/yyyy");

	String product;
	String title;

	public QTInit(final String product) {
		this.product = product;
	}

	/**
	 * Uses "<product> Converter Trial" as the title returned when no valid license is found.
	 */
	public String get() {
		return get(product + " Converter Trial");
	}

	public String get(String title) {

		byte[] decrypted = null;
		byte[] encrypted = null;
		Key publicKey = null;

		// Adds "Converter " only when the product name contains "2" after its first character.
		String convstring = ((product.indexOf("2") > 0) ? "Converter " : "") + "licensed to";

		new File(".").getAbsolutePath();
		FileInputStream fis = null;
		ObjectInputStream in = null;
		try {
			// The key is looked up on the classpath first, then in the working directory, and must
			// deserialize to a Key.
			InputStream is = ClassLoader.getSystemResourceAsStream("public.key");
			if (is == null)
				is = new FileInputStream("public.key");
			in = new ObjectInputStream(is);
			publicKey = (Key) in.readObject();
			in.close();
		} catch (IOException ex) {
			// key not available, so just print message and return
			System.out.println("Key file not found");
			return title;
		} catch (ClassNotFoundException ex) {
			System.out.println("Key class not found");
			return title;
		}

		int len = 0;
		byte[] encoded = new byte[200];
		boolean success = false;

		try {
			fis = new FileInputStream(product + ".lic");
			// A single read into a 200-byte buffer, so any license content past 200 bytes is
			// ignored.
			len = fis.read(encoded);
			fis.close();
			success = true;
		} catch (IOException e) {
		}

		// Also tries the CybeMex folder under APPDATA, creating that folder if absent.
		if (!success) { // check also in %APPDATA%\QIFtools directory
			String dataFolder = System.getenv("APPDATA");
			if (dataFolder != null) {
				try {
					File appdir = new File(dataFolder, "CybeMex");
					if (!appdir.exists())
						appdir.mkdir();
					fis = new FileInputStream(new File(appdir, product + ".lic"));
					len = fis.read(encoded);
					fis.close();
					success = true;
				} catch (IOException e) {
				}
			}
		}

		// Fewer than 10 bytes counts as no license.
		if (len < 10 || !success)
			return title; // no license file

		String tmpstr = new String(encoded, 0, len);
		tmpstr = tmpstr.replaceAll("-| |,|;|\n|\r|\t", ""); // strip white space and separators, including commas
		if (tmpstr.length() > 97)
			tmpstr = tmpstr.substring(0, 97); // strip off trailer
		encrypted = licToBytes(tmpstr); // create binary encrypted array

		try {
			Cipher cipherb = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipherb.init(Cipher.DECRYPT_MODE, publicKey);
			decrypted = cipherb.doFinal(encrypted);
		} catch (Exception e) {
			return title; // probably wrong license
		}

		String lic = new String(decrypted);
		// The marker must appear after index 4; the licensed title is the decrypted text with "4:"
		// replaced by the licensed-to phrase.
		boolean fourflag = (lic.indexOf(" 4:") > 4);
		if (lic.startsWith(product)) {
			if (fourflag)
				title = lic.replace("4:", convstring);
			if (lic.contains("/201")) {
				// The expiry date is the text from the last space onward, parsed as
				// month/day/year.
				String datestring = lic.substring(lic.lastIndexOf(" "));
				Date date;
				try {
					date = new java.sql.Date(fmt1.parse(datestring).getTime());
				} catch (ParseException e) {
					return title = "";
				}
				LocalDate ldate = LocalDate.fromDateFields(date);
				// A date before today counts as expired; a date of today is still valid.
				if (ldate.compareTo(new LocalDate()) < 0)
					return ""; // return empty title if license expired
			}
			return title; // valid license, return as is
		}

		return title;

	}

	// convert character license string to bytes for decrypting
	public static byte[] licToBytes(final String s) {

		char[] licChars = s.toCharArray();
		int len = licChars.length;
		// Each group of three characters yields two bytes; for 97 characters nlen is 97/3 = 32,
		// times 2, giving 64, and the last single-character group writes nothing.
		int nlen = (int) Math.ceil(len / 3) * 2;
		byte[] bytes = new byte[nlen];

		int h = 0;
		for (int l = 0; l < licChars.length; l += 3) {
			int[] digits = new int[3];
			for (int d = 0; d < 3 && l + d < licChars.length; d++) {
				int i = 0;
				// A character not in the alphabet counts as digit 0.
				while (i < licArray.length && licChars[l + d] != licArray[i])
					i++;
				if (i >= licArray.length)
					i = 0;
				digits[d] = i;
			}
			// Combines three base-41 digits; e.g. digits 1, 0, 2 give 1683, stored as the high
			// byte 6 and the low byte 147.
			long tmp = digits[0] * base * base + digits[1] * base + digits[2];
			if (h < bytes.length)
				bytes[h] = (byte) (tmp / 0x100);
			if (h < (bytes.length - 1))
				bytes[h + 1] = (byte) (tmp % 0x100);
			h += 2;
		}

		return bytes;

	}

	/**
	 * Turns each byte into two uppercase hex characters, high nibble first, e.g. 0xAB gives "AB".
	 */
	public static String bytesToHex(final byte[] bytes) { // return a hex string from byte array
		char[] hexArray = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		char[] hexChars = new char[bytes.length * 2];
		int v;
		for (int j = 0; j < bytes.length; j++) {
			v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

}
