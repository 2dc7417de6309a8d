/*
 * Static registration queries: always unregistered, with no registered name.
 */
package com.xk72.charles.gui;

public final class LicenseManager {
	private LicenseManager() {
	}

	public static boolean isRegistered() {
		return false;
	}

	public static String getRegisteredName() {
		return null;
	}
}
