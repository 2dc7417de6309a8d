package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.xk72.charles.macosx.MacListenerHandle;
import com.xk72.charles.macosx.gui.MacIntegration;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * The macOS network services' proxy settings, and the application's foreground state.
 */
public final class MacProxySupport implements MacIntegration {
	private static final MacProxySupport instance = new MacProxySupport();

	public static boolean isMacOSX() {
		return System.getProperty("os.name", "").startsWith("Mac OS X");
	}

	public static boolean isMac() {
		return System.getProperty("os.name", "").startsWith("Mac");
	}

	public static boolean isAvailable() {
		return isMacOSX();
	}

	public static MacProxySupport getInstance() {
		return instance;
	}

	public static MacProxySupport getProxySettings() {
		return instance;
	}

	@Override
	public boolean isInBackground() {
		return false;
	}

	public void setProxy(int httpPort, int socksPort, List bypassDomains) {
		throw new UnsupportedOperationException("part O");
	}

	public boolean isProxySet() {
		return false;
	}

	public boolean isProxyEnabled() {
		return false;
	}

	public boolean isActive() {
		return false;
	}

	public void disableProxy() {
		throw new UnsupportedOperationException("part O");
	}

	public void revert() {
		throw new UnsupportedOperationException("part O");
	}

	public void restoreProxySettings() {
		throw new UnsupportedOperationException("part O");
	}

	public MacListenerHandle addListener(PropertyChangeListener listener) {
		return new MacListenerHandle(listener);
	}

	public void removeListener(MacListenerHandle handle) {
	}

	public void addProxyListener(PropertyChangeListener listener) {
	}
}
