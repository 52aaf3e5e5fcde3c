/*
 * Helpers that let UI tests act like a user. waitFor polls a condition, and findDialog and
 * waitForDialog locate a showing dialog by its title. find walks a container tree depth-first for
 * a component of a given type and label, and press clicks a button on the event thread without
 * waiting. Also provides file write and read in the platform default charset, plus a local HTTP
 * server that serves a single path for URL input.
 */
package com.cybemex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Waits for the windows that the program opens and presses their buttons, as a user would.
 */
public class SwingTestSupport {

	public static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
		// 200 tries, 50 ms apart, allow about 10 seconds before the AssertionError.
		for (int i = 0; i < 200; i++) {
			if (condition.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("Timed out waiting for " + what);
	}

	public static Dialog findDialog(String title) {
		for (Window w : Window.getWindows())
			if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle()))
				return (Dialog) w;
		return null;
	}

	public static Dialog waitForDialog(final String title) throws InterruptedException {
		waitFor(() -> findDialog(title) != null, "dialog " + title);
		// Looks the dialog up again after the wait, so if it closed in between, this returns null.
		return findDialog(title);
	}

	public static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			String label = child instanceof AbstractButton ? ((AbstractButton) child).getText()
					: child instanceof JLabel ? ((JLabel) child).getText() : null;
			// A null text matches the first component of the type in depth-first order; labels are
			// read only from buttons and JLabels, so any other component matches only with null
			// text.
			if (type.isInstance(child) && (text == null || text.equals(label)))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Presses the button with this text, on the event thread, without waiting for it to finish. */
	public static void press(Container c, String text) {
		final AbstractButton button = find(c, AbstractButton.class, text);
		if (button == null)
			throw new AssertionError("No button " + text);
		// invokeLater rather than invokeAndWait, so a modal dialog that the click opens does not
		// block the test thread.
		SwingUtilities.invokeLater(() -> button.doClick());
	}

	/** Waits for the trial warning that ends a conversion and closes it with OK. */
	public static void closeTrialWarning() throws InterruptedException {
		press(waitForDialog("Warning"), "OK");
		waitFor(() -> findDialog("Warning") == null, "warning to close");
	}

	public static File write(File dir, String name, String text) throws IOException {
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	/** Serves the text at this path on 127.0.0.1, on a free port. */
	public static HttpServer serve(String path, final String text) throws IOException {
		// Port 0 lets the system choose a free port; the caller reads it from getAddress() and is
		// the one who must stop() the server.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, exchange -> {
			byte[] body = text.getBytes();
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()));
	}
}
