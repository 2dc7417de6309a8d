/*
 * Switches the current user's Windows proxy by running reg.exe against the Internet Settings key,
 * and remembers how to undo it. The first setProxy queries the previous ProxyEnable, ProxyServer
 * and ProxyOverride values and stores matching reg add or reg delete commands;
 * restoreProxySettings replays them and clears the list. A non-null list is the proxy-set state,
 * and it is announced to listeners as "proxy".
 */
package com.xk72.charles.win32;

import com.xk72.charles.lib.StringLists;
import com.xk72.charles.nativesupport.*;

import java.beans.*;
import java.util.*;

/**
 * The Windows proxy settings in the registry's Internet Settings.
 */
public final class WindowsPlatform {
	private static final String KEY = "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";
	private static final PropertyChangeSupport listeners = new PropertyChangeSupport(KEY);
	private static List<String[]> restore;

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

	public static synchronized void setProxy(int httpPort, int socksPort, List bypassDomains) {
		if (httpPort != -1 || socksPort != -1) {
			String http = "http=127.0.0.1:" + httpPort + ";https=127.0.0.1:" + httpPort, socks = "socks=127.0.0.1:" + socksPort;
			// With SOCKS at -1 the server value holds only the http and https entries, with HTTP
			// at -1 only socks, otherwise both joined by a semicolon; the bypass list always ends
			// with <local>.
			String[][] values = { { "Enable", "REG_DWORD", "1" }, { "Server", "REG_SZ", socksPort == -1 ? http : httpPort == -1 ? socks : http + ";" + socks }, { "Override", "REG_SZ", StringLists.join(bypassDomains, ";") + ";<local>" } };
			boolean save = restore == null;
			restore = save ? new ArrayList<>() : restore;
			for (String[] v : values) {
				String name = "Proxy" + v[0];
				if (save) {
					// When the query prints name, type and data separated by four spaces, index 2
					// is the type and index 3 the data; otherwise, including empty output, restore
					// deletes the value.
					String[] old = Command.run("reg", "query", KEY, "/v", name).trim().split(" {4}");
					restore.add(old.length > 3 ? new String[] { "reg", "add", KEY, "/v", name, "/t", old[2], "/d", old[3], "/f" } : new String[] { "reg", "delete", KEY, "/v", name, "/f" });
				}
				Command.run("reg", "add", KEY, "/v", name, "/t", v[1], "/d", v[2], "/f");
			}
		}
		listeners.firePropertyChange("proxy", null, restore != null);
	}

	public static boolean isProxySet() {
		return restore != null;
	}

	public static boolean isProxyEnabled() {
		return isProxySet();
	}

	public static synchronized void restoreProxySettings() {
		if (restore != null) {
			for (String[] command : restore) {
				Command.run(command);
			}
			restore = null;
		}
		listeners.firePropertyChange("proxy", null, false);
	}

	public static void addListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public static void addProxyListener(PropertyChangeListener listener) {
		addListener(listener);
	}
}
