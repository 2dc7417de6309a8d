/*
 * Hands a URL or file to the platform's default handler. Each public method checks that the
 * specific Desktop action is supported before using it, and any failure, such as a malformed URI
 * or no xdg-open on the path, is logged as a warning instead of reaching the caller.
 */
package com.xk72.util;

import java.awt.Desktop;
import java.io.*;
import java.net.URI;
import java.util.logging.*;

/**
 * Opens pages and files with java.awt.Desktop where it supports the action, else with xdg-open.
 */
public final class DesktopBrowser {
	private static final Logger LOG = Logger.getLogger("com.xk72.util.DesktopBrowser");

	private DesktopBrowser() {
	}

	public static void open(String url) {
		openURL(url);
	}

	public static void openURL(String url) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
			} else {
				xdgOpen(url);
			}
		} catch (Exception e) {
			LOG.log(Level.WARNING, "Failed to open " + url, e);
		}
	}

	public static void openFile(File file) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
				Desktop.getDesktop().open(file);
			} else {
				xdgOpen(file.getAbsolutePath());
			}
		} catch (Exception e) {
			LOG.log(Level.WARNING, "Failed to open " + file, e);
		}
	}

	/**
	 * Starts the process with inherited standard streams and returns without waiting for it.
	 */
	private static void xdgOpen(String target) throws IOException {
		new ProcessBuilder("xdg-open", target).inheritIO().start();
	}
}
