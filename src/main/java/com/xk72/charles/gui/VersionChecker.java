package com.xk72.charles.gui;

import java.util.logging.Logger;

public final class VersionChecker {
	static final Logger LOG = Logger.getLogger("com.xk72.charles.gui.VersionChecker");

	private VersionChecker() {
	}

	public static void checkForUpdates() {
		throw new UnsupportedOperationException("part H");
	}

	static void access$000(String version, boolean beta) {
		throw new UnsupportedOperationException("part H");
	}

	static void access$400(boolean beta) {
		throw new UnsupportedOperationException("part H");
	}
}
