/*
 * Windows is detected by os.name starting with "Windows"; a missing property counts as not
 * Windows.
 */
package com.xk72.charles.nativesupport;

public final class OperatingSystem {
	private OperatingSystem() {
	}

	public static boolean isWindows() {
		return System.getProperty("os.name", "").startsWith("Windows");
	}
}
