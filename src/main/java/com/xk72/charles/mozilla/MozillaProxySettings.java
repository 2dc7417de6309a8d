/*
 * Points each Firefox profile named by a Path= line in profiles.ini at the local proxy by
 * appending network.proxy preferences to that profile's user.js, and undoes this from a snapshot.
 * The first setProxy records each user.js and its earlier content; later calls rewrite from that
 * snapshot, and restoreProxySettings puts it back and clears it. Whether the snapshot exists is
 * the entire proxy-set state, and both setProxy and restoreProxySettings fire a "proxy" event to
 * listeners.
 */
package com.xk72.charles.mozilla;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.transaction.viewers.protobuf.MacProxySupport;
import com.xk72.charles.lib.StringLists;
import com.xk72.charles.win32.WindowsPlatform;
import com.xk72.util.DesktopBrowser;

import java.beans.*;
import java.io.IOException;
import java.nio.file.*;
import java.util.*;

/**
 * The proxy preferences of the user's Firefox profiles.
 */
public final class MozillaProxySettings {
	private static final PropertyChangeSupport listeners = new PropertyChangeSupport("firefox");
	/**
	 * A null value marks a user.js that did not exist, which restoreProxySettings deletes.
	 */
	private static Map<Path, String> saved; // each user.js and its content before

	private MozillaProxySettings() {
	}

	public static synchronized void setProxy(int httpPort, int socksPort, List bypassDomains, boolean showConfirmation) {
		if (httpPort != -1 || socksPort != -1) {
			try {
				Path folder = WindowsPlatform.isWindows() ? Path.of(System.getenv("APPDATA"), "Mozilla/Firefox") : Path.of(System.getProperty("user.home"), MacProxySupport.isMac() ? "Library/Application Support/Firefox" : ".mozilla/firefox");
				// Taken only when no snapshot exists, so repeated calls start from the earlier
				// files instead of stacking preferences.
				if (saved == null) {
					Map<Path, String> old = new HashMap<>();
					for (String line : Files.readAllLines(folder.resolve("profiles.ini"))) {
						if (line.startsWith("Path=")) {
							Path userJs = folder.resolve(line.substring(5)).resolve("user.js");
							old.put(userJs, Files.exists(userJs) ? Files.readString(userJs) : null);
						}
					}
					saved = old;
				}
				String h = "\"127.0.0.1\";", http = "_port=" + Math.max(httpPort, 0) + ";", prefs = "\n";
				// Each semicolon piece becomes one pref line: http_port=8888 turns into
				// user_pref("network.proxy.http_port", 8888); a port of -1 is written as 0.
				for (String pref : ("type=1;http=" + h + "http" + http + "ssl=" + h + "ssl" + http + "socks=" + h + "socks_port=" + Math.max(socksPort, 0) + ";socks_remote_dns=true;no_proxies_on=\"" + StringLists.join(bypassDomains, ", ") + "\"").split(";")) {
					prefs += "user_pref(\"network.proxy." + pref.replace("=", "\", ") + ");\n";
				}
				for (Map.Entry<Path, String> e : saved.entrySet()) {
					Files.writeString(e.getKey(), (e.getValue() == null ? "" : e.getValue()) + prefs);
				}
			} catch (IOException e) {
				if (showConfirmation) {
					CharlesContext.getInstance().error("Firefox proxy: " + e);
				}
			}
		}
		listeners.firePropertyChange("proxy", null, isProxySet());
		if (showConfirmation && saved != null) {
			CharlesContext.getInstance().info("Restart Firefox to use the proxy.", "Firefox");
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
			// Each file is restored on its own: an error is reported and the remaining files still
			// run, and the snapshot is cleared regardless.
			for (Map.Entry<Path, String> e : saved.entrySet()) {
				try {
					if (e.getValue() == null) {
						Files.delete(e.getKey());
					} else {
						Files.writeString(e.getKey(), e.getValue());
					}
				} catch (IOException x) {
					CharlesContext.getInstance().error("Firefox proxy: " + x);
				}
			}
			saved = null;
		}
		listeners.firePropertyChange("proxy", null, false);
	}

	public static void addListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public static void addProxyListener(PropertyChangeListener listener) {
		addListener(listener);
	}

	public static void installAddOn() {
		DesktopBrowser.openURL("https://www.proxytool.example/firefox/");
	}
}
