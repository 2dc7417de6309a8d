/*
 * Compares a version reported by the update check with the running one. A newer, not yet
 * warned-about version is offered on the event thread; otherwise, only a manual check tells the
 * user.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;

import java.util.Arrays;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/** The update check; a manual one (beta) tells every outcome. */
public final class VersionChecker {
	static final Logger LOG = Logger.getLogger("com.xk72.charles.gui.VersionChecker");

	private VersionChecker() {
	}

	public static void checkForUpdates() {
		new Thread(new VersionCheckTask(true)).start();
	}

	static void reportVersion(String version, boolean beta) {
		CharlesContext context = CharlesContext.getInstance();
		// For example, "4.6.2" becomes [4,6,2], and Arrays.compare ranks it above [4,6] because a
		// longer array with an equal prefix is greater. The update offer is also skipped once
		// "charles.update." plus that version is marked as warned.
		if (Arrays.compare(numbers(version), numbers(context.getVersionName())) > 0 && !context.getConfiguration().getUserInterfaceConfiguration().isWarned("charles.update." + version)) {
			SwingUtilities.invokeLater(new UpdateAvailableTask(version));
		} else if (beta) {
			context.info("You have the current version.", "Check for Updates");
		}
	}

	static void reportNoAnswer(boolean beta) {
		if (beta) {
			CharlesContext.getInstance().info("The update server gave no answer.", "Check for Updates");
		}
	}

	private static int[] numbers(String version) {
		// The version must begin with a digit. A leading non-digit gives an empty first piece, and
		// Integer.parseInt throws on it.
		return Arrays.stream(version.trim().split("\\D+")).mapToInt(Integer::parseInt).toArray();
	}
}
