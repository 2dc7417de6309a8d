/*
 * Asks the user about a newly released version, offering Download, Not Yet and Ignore. Download
 * opens the stable or the beta download page. Ignore stores a warned flag for this version and
 * saves the configuration. Any other answer does nothing.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;

import javax.swing.JOptionPane;

final class UpdateAvailableTask implements Runnable {
	private String version;

	UpdateAvailableTask(final String version) {
		this.version = version;
	}

	@Override
	public final void run() {
		final int option = CharlesContext.getInstance().options("New Charles Proxy Version", "Charles v" + version + " has been released.\nWould you like to go to the website to download it now?",
				"New Charles Proxy version available", JOptionPane.YES_NO_CANCEL_OPTION, new String[]{"Download", "Not Yet", "Ignore"}, "Download");
		// Indices follow the order of the options array: 0 is Download and 2 is Ignore.
		if ( option == 0 ) {
			// versions containing "b" are beta releases
			if ( version.indexOf("b") == -1 ) {
				com.xk72.util.DesktopBrowser.open("https://www.webdebugger.example/download/");
			} else {
				com.xk72.util.DesktopBrowser.open("https://www.webdebugger.example/download/beta/");
			}
		} else if ( option == 2 ) {
			// The flag key is the fixed prefix followed by the version string, so it is recorded
			// for this exact version.
			CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().changeWarned("charles.update." + version, true);
			CharlesContext.getInstance().saveConfig();
		}
	}
}
