/*
 * Asks the update server for the latest version. It posts the app version, Java and OS details,
 * and the beta flag as form data, then reads a single response line. A line starting with a digit
 * goes to VersionChecker.reportVersion, any other non-empty line is logged, and an empty reply is
 * reported as no answer. An IOException ends the check silently.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.transaction.viewers.lib.UrlEncoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;

final class VersionCheckTask implements Runnable {
	private final boolean beta;

	public VersionCheckTask(final boolean beta) {
		this.beta = beta;
	}

	@Override
	public final void run() {
		try {
			// The beta flag becomes the text "true" or "false" for the int parameter; every value
			// except the version name is URL-encoded first.
			final String requestData = MessageFormat.format("v={0}&jv={1}&jvn={2}&os={3}&osv={4}&int={5}", CharlesContext.getInstance().getVersionName(),
					UrlEncoder.encode(System.getProperty("java.version")),
					UrlEncoder.encode(System.getProperty("java.vendor")),
					UrlEncoder.encode(System.getProperty("os.name")),
					UrlEncoder.encode(System.getProperty("os.version")), String.valueOf(beta));

			// The beta flag also picks which endpoint is queried.
			final URL latestServlet = new URL(beta ? "https://www.webdebugger.example/latest.do" : "https://www.webdebugger.example/latest-auto.do");
			final URLConnection connection = latestServlet.openConnection();
			connection.setDoInput(true);
			// Enabling output makes the connection send a request body, so an HTTP request goes
			// out as a POST.
			connection.setDoOutput(true);
			try (OutputStreamWriter out = new java.io.OutputStreamWriter(connection.getOutputStream())) {
				out.write(requestData);
			}

			final String line;
			try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
				// Only the first line is read. For example, a reply of "4.6.2" is reported, while
				// an error page starting with "<" is logged as invalid.
				line = in.readLine();
			}
			if ( line != null && line.length() > 0 ) {
				if ( Character.isDigit(line.charAt(0)) ) {
					VersionChecker.reportVersion(line, beta);
				} else {
					VersionChecker.LOG.warning("Invalid response from version checker: " + line);
				}
			} else {
				VersionChecker.reportNoAnswer(beta);
			}
		} catch (IOException e) {
		}
	}
}
