package com.xk72.charles.win32;

import com.xk72.charles.nativesupport.OperatingSystem;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * The Windows proxy settings in the registry's Internet Settings.
 */
public final class WindowsPlatform {
	private WindowsPlatform() {
	}

	public static boolean isWindows() {
		return OperatingSystem.isWindows();
	}

	public static boolean isSupported() {
		return isWindows();
	}

	public static boolean isAvailable() {
		return isWindows();
	}

	public static void setProxy(int httpPort, int socksPort, List bypassDomains) {
		throw new UnsupportedOperationException("part O");
	}

	public static boolean isProxySet() {
		return false;
	}

	public static boolean isProxyEnabled() {
		return false;
	}

	public static void restoreProxySettings() {
		throw new UnsupportedOperationException("part O");
	}

	public static void addListener(PropertyChangeListener listener) {
	}

	public static void addProxyListener(PropertyChangeListener listener) {
	}
}
