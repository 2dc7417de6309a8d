package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;

import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Asks the version server for the latest version; a manual check (beta true) always tells its outcome.
 */
public final class VersionChecker {
	static final Logger LOG = Logger.getLogger("com.xk72.charles.gui.VersionChecker");

	private VersionChecker() {
	}

	public static void checkForUpdates() {
		new Thread(new VersionCheckTask(true), "Version Check").start();
	}

	static void access$000(String version, boolean beta) {
		CharlesContext context = CharlesContext.getInstance();
		if (newer(version, context.getVersionName()) && !context.getConfiguration().getUserInterfaceConfiguration().isWarned("charles.update." + version)) {
			SwingUtilities.invokeLater(new UpdateAvailableTask(version));
		} else if (beta) {
			context.info("You have the current version, " + context.getVersionName() + ".", "Check for Updates");
		}
	}

	static void access$400(boolean beta) {
		if (beta) {
			CharlesContext.getInstance().info("The update server gave no answer.", "Check for Updates");
		}
	}

	private static boolean newer(String a, String b) {
		String[] x = a.trim().split("\\D+"), y = b.split("\\D+");
		for (int i = 0; i < x.length || i < y.length; i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d > 0;
			}
		}
		return false;
	}
}
