/*
 * Locates a named resource as a URL: first on the system class path, then in a "helpfiles" folder
 * found from the class path root. Returns null if neither exists; the debug flag prints each step.
 */
package com.cybemex.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class FindResouceFile {

	public static URL findResouceFile(String name) {
		return findResouceFile(name,false);
	}

	public static URL findResouceFile(String name, boolean debug) {

		URL url = ClassLoader.getSystemResource(name);
		if (debug) System.out.println("** (debug) URL from getSysRes: "+url);

		if (url==null) {
			String decodedPath = null;
			
			// Method 1: look in "helpfiles" beside the class path root. A packaged archive has no
			// such root, and then "helpfiles" in the working directory is used.
			URL root = ClassLoader.getSystemClassLoader().getResource(".");
			try {
				// Decoding turns URL escapes such as "%20" into spaces so that File can use the
				// path. An empty path has no parent, which makes main null, so help resolves to
				// "helpfiles" in the working directory.
				decodedPath = (root == null) ? "" : URLDecoder.decode(root.getPath(), "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				decodedPath = "";
			}
			if (decodedPath!=null && debug) System.out.println("** (debug) Decoded path from method 1: "+decodedPath);
			File main = new File(decodedPath).getParentFile();
			File help = new File(main,"helpfiles");
			File helpfile = new File(help,name);

			if (helpfile.exists()) {
				try {
					url = helpfile.toURI().toURL();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}
		
		if (debug) System.out.println("** (debug) Help URL: "+url);
		return url;
	}
}
