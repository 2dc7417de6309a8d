package com.xk72.charles.mozilla;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * The proxy preferences of the user's Firefox profiles.
 */
public final class MozillaProxySettings {
	private MozillaProxySettings() {
	}

	public static void setProxy(int httpPort, int socksPort, List bypassDomains, boolean showConfirmation) {
		throw new UnsupportedOperationException("part O");
	}

	public static boolean isProxySet() {
		return false;
	}

	public static boolean isEnabled() {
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

	public static void installAddOn() {
		throw new UnsupportedOperationException("part O");
	}
}
