package com.xk72.charles.mozilla;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.transaction.viewers.protobuf.MacProxySupport;
import com.xk72.charles.lib.StringLists;
import com.xk72.charles.win32.WindowsPlatform;
import com.xk72.util.DesktopBrowser;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The proxy preferences of the user's Firefox profiles, written into each profile's user.js.
 */
public final class MozillaProxySettings {
	private static final PropertyChangeSupport listeners = new PropertyChangeSupport(MozillaProxySettings.class);
	/**
	 * Each user.js changed and its content before (null where there was none); null while not set.
	 */
	private static Map<File, String> saved;

	private MozillaProxySettings() {
	}

	private static File firefoxFolder() {
		String home = System.getProperty("user.home");
		if (WindowsPlatform.isWindows()) {
			return new File(System.getenv("APPDATA"), "Mozilla/Firefox");
		}
		return new File(home, MacProxySupport.isMac() ? "Library/Application Support/Firefox" : ".mozilla/firefox");
	}

	/**
	 * The profile folders that profiles.ini names; none without Firefox.
	 */
	private static List<File> profiles() throws IOException {
		File folder = firefoxFolder();
		List<File> profiles = new ArrayList<File>();
		String path = null;
		boolean relative = true;
		File ini = new File(folder, "profiles.ini");
		List<String> lines = ini.exists() ? new ArrayList<String>(Files.readAllLines(ini.toPath())) : new ArrayList<String>();
		lines.add("[");
		for (String line : lines) {
			line = line.trim();
			if (line.startsWith("[")) {
				if (path != null) {
					profiles.add(relative ? new File(folder, path) : new File(path));
				}
				path = null;
				relative = true;
			} else if (line.startsWith("Path=")) {
				path = line.substring(5);
			} else if (line.startsWith("IsRelative=")) {
				relative = line.endsWith("1");
			}
		}
		return profiles;
	}

	private static String host(int port) {
		return port == -1 ? "\"\"" : "\"127.0.0.1\"";
	}

	public static synchronized void setProxy(int httpPort, int socksPort, List bypassDomains, boolean showConfirmation) {
		String problem = null;
		if (httpPort != -1 || socksPort != -1) {
			try {
				if (saved == null) {
					Map<File, String> old = new LinkedHashMap<File, String>();
					for (File profile : profiles()) {
						File userJs = new File(profile, "user.js");
						old.put(userJs, userJs.exists() ? Files.readString(userJs.toPath(), ISO_8859_1) : null);
					}
					saved = old.isEmpty() ? null : old;
				}
				if (saved == null) {
					throw new IOException("no Firefox profile in " + firefoxFolder());
				}
				Object[] prefs = { "type", 1, "http", host(httpPort), "http_port", Math.max(httpPort, 0), "ssl", host(httpPort), "ssl_port", Math.max(httpPort, 0), "socks", host(socksPort), "socks_port", Math.max(socksPort, 0), "socks_remote_dns", socksPort != -1, "no_proxies_on", "\"" + StringLists.join(bypassDomains, ", ") + "\"" };
				StringBuilder text = new StringBuilder("\n");
				for (int i = 0; i < prefs.length; i += 2) {
					text.append("user_pref(\"network.proxy.").append(prefs[i]).append("\", ").append(prefs[i + 1]).append(");\n");
				}
				for (Map.Entry<File, String> e : saved.entrySet()) {
					Files.writeString(e.getKey().toPath(), (e.getValue() == null ? "" : e.getValue()) + text, ISO_8859_1);
				}
			} catch (IOException e) {
				problem = e.getMessage();
			}
		}
		listeners.firePropertyChange("proxy", null, isProxySet());
		if (showConfirmation && problem != null) {
			CharlesContext.getInstance().error("Could not set the Firefox proxy: " + problem);
		} else if (showConfirmation && saved != null) {
			CharlesContext.getInstance().info("Firefox must be restarted for the proxy settings to take effect.", "Mozilla Firefox Proxy");
		}
	}

	public static boolean isProxySet() {
		return saved != null;
	}

	public static boolean isEnabled() {
		return isProxySet();
	}

	public static boolean isProxyEnabled() {
		return isProxySet();
	}

	public static synchronized void restoreProxySettings() {
		if (saved != null) {
			try {
				for (Map.Entry<File, String> e : saved.entrySet()) {
					if (e.getValue() == null) {
						Files.deleteIfExists(e.getKey().toPath());
					} else {
						Files.writeString(e.getKey().toPath(), e.getValue(), ISO_8859_1);
					}
				}
			} catch (IOException e) {
				CharlesContext.getInstance().error("Could not restore the Firefox proxy settings: " + e);
			}
			saved = null;
		}
		listeners.firePropertyChange("proxy", null, false);
	}

	public static void addListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public static void addProxyListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public static void installAddOn() {
		DesktopBrowser.openURL("https://www.proxytool.example/firefox/");
	}
}
