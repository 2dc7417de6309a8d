package com.xk72.charles.win32;

import com.xk72.charles.lib.StringLists;
import com.xk72.charles.nativesupport.Command;
import com.xk72.charles.nativesupport.OperatingSystem;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Windows proxy settings in the registry's Internet Settings, through the reg command.
 */
public final class WindowsPlatform {
	private static final String KEY = "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";
	private static final PropertyChangeSupport listeners = new PropertyChangeSupport(WindowsPlatform.class);
	/**
	 * The reg commands that put back the values setProxy replaced; null while the proxy is not set.
	 */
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
			String server = httpPort == -1 ? "" : "http=127.0.0.1:" + httpPort + ";https=127.0.0.1:" + httpPort;
			if (socksPort != -1) {
				server += (server.isEmpty() ? "" : ";") + "socks=127.0.0.1:" + socksPort;
			}
			List<Object> bypass = new ArrayList<Object>(bypassDomains);
			bypass.add("<local>");
			String[][] values = { { "ProxyEnable", "REG_DWORD", "1" }, { "ProxyServer", "REG_SZ", server }, { "ProxyOverride", "REG_SZ", StringLists.join(bypass, ";") } };
			if (restore == null) {
				restore = new ArrayList<String[]>();
				for (String[] v : values) {
					Matcher m = Pattern.compile(v[0] + "\\s+(REG_\\w+)\\s+(.*)").matcher(Command.run("reg", "query", KEY, "/v", v[0]));
					restore.add(m.find() ? new String[] { "reg", "add", KEY, "/v", v[0], "/t", m.group(1), "/d", m.group(2), "/f" } : new String[] { "reg", "delete", KEY, "/v", v[0], "/f" });
				}
			}
			for (String[] v : values) {
				Command.run("reg", "add", KEY, "/v", v[0], "/t", v[1], "/d", v[2], "/f");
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
		listeners.addPropertyChangeListener(listener);
	}
}
