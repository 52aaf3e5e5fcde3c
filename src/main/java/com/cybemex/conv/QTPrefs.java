/*
 * Static helpers for per-product user settings, kept in the Preferences node
 * "com.cybemex.<product>". shutdown saves the last file, the last folder and the window bounds.
 * getIniFilename finds or creates a product folder and returns the path to its ini file. readPrefs
 * also sets the debug flag that getIniFilename uses, so call it first to get the debug output.
 */
package com.cybemex.conv;

import java.awt.Rectangle;
import java.io.File;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.filechooser.FileSystemView;

public class QTPrefs {

	static boolean debug = false;
	public static String pref_lastdir = "lastdir";
	public static String pref_lastfile = "lastfile";
	public static String pref_lastbounds = "lastbounds";

	public static Preferences readPrefs(final String product) {

		// The flag is true only when the eclipsedebug property is "true", ignoring case; an absent
		// property gives false.
		debug = new Boolean(System.getProperty("eclipsedebug"));
		return Preferences.userRoot().node("com.cybemex." + product);

	}

	public static void shutdown(final String product, final Preferences prefs, final JFrame frame,
			final File lastdir, final File lastfile) {

		// A null prefs skips saving entirely, and a null file or folder leaves its earlier stored
		// value in place; frame must not be null.
		if (prefs == null)
			return;
		if (lastfile != null)
			prefs.put(pref_lastfile, lastfile.getPath());
		if (lastdir != null)
			prefs.put(pref_lastdir, lastdir.getPath());

		Rectangle bounds = frame.getBounds();

		// Bounds are saved as four ints under keys such as lastbounds_x and lastbounds_width.
		prefs.putInt(pref_lastbounds + "_x", bounds.x);
		prefs.putInt(pref_lastbounds + "_y", bounds.y);
		prefs.putInt(pref_lastbounds + "_width", bounds.width);
		prefs.putInt(pref_lastbounds + "_height", bounds.height);

		try {
			// flush pushes the values to the backing store now; a failure is only printed.
			prefs.flush();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns <default dir>/<product>/<product>.ini without creating the file itself, or null when
	 * neither the folder nor its parent can be found or made.
	 */
	public static File getIniFilename(final String product) {

		File inifiledir = FileSystemView.getFileSystemView().getDefaultDirectory();
		if (!inifiledir.exists()) {
			inifiledir = new File(System.getProperty("user.home")); // fall back to the home directory
			if (!inifiledir.exists())
				return null;
		}

		inifiledir = new File(inifiledir, product);
		if (!inifiledir.exists())
			inifiledir.mkdir(); // not much we can do
		if (!inifiledir.exists())
			return null;

		File inifile = new File(inifiledir, product + ".ini");
		if (debug)
			System.out.println("** (debug) inifile " + inifile.toString());

		return inifile;

	}

}
