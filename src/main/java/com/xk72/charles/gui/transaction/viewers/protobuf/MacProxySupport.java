package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.xk72.charles.lib.StringLists;
import com.xk72.charles.macosx.MacListenerHandle;
import com.xk72.charles.macosx.gui.MacIntegration;
import com.xk72.charles.nativesupport.Command;

import java.awt.Desktop;
import java.awt.desktop.*;
import java.beans.*;
import java.util.*;

/**
 * The macOS network services' proxy settings, and the application's foreground state.
 */
public final class MacProxySupport implements MacIntegration {
	/**
	 * The single instance; the constructor is private.
	 */
	private static final MacProxySupport instance = new MacProxySupport();
	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	/**
	 * Written by the desktop callbacks and read by isInBackground from other threads.
	 */
	private volatile boolean background;
	/**
	 * Null means nothing has been saved, which is what isProxySet reports.
	 */
	private List<String> restore;

	private MacProxySupport() {
		try {
			Desktop.getDesktop().addAppEventListener(new AppForegroundListener() {
				public void appRaisedToForeground(AppForegroundEvent e) {
					// A null old value means the event always fires, even when the state is
					// unchanged.
					listeners.firePropertyChange("background", null, background = false);
				}

				public void appMovedToBackground(AppForegroundEvent e) {
					listeners.firePropertyChange("background", null, background = true);
				}
			});
		} catch (RuntimeException e) {
			// unsupported
		}
	}

	public static boolean isMacOSX() {
		return System.getProperty("os.name", "").startsWith("Mac OS X");
	}

	/**
	 * Broader than isMacOSX: any os.name starting with "Mac" passes.
	 */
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
		return background;
	}

	private static String networksetup(String args) {
		// The string is split at newlines into the array given to Command.run, so
		// "-getwebproxy\nWi-Fi" yields two elements and names with spaces stay whole.
		return Command.run(("networksetup\n" + args).split("\n"));
	}

	public synchronized void setProxy(int httpPort, int socksPort, List bypassDomains) {
		// With both ports -1 nothing changes, but listeners still hear the current state.
		if (httpPort != -1 || socksPort != -1) {
			// Earlier settings are saved only when no record exists, so repeated calls keep the
			// first values until a restore.
			boolean save = restore == null;
			restore = save ? new ArrayList<>() : restore;
			String[] services = networksetup("-listallnetworkservices").split("\n");
			// Starts at 1 to skip the first line of the service list; a "*" is stripped from each
			// name.
			for (int i = 1; i < services.length; i++) {
				String service = services[i].replace("*", "");
				for (String kind : new String[] { "web", "secureweb", "socksfirewall" }) {
					String set = "-set" + kind + "proxy\n" + service + "\n", state = "-set" + kind + "proxystate\n" + service + "\n";
					if (save) {
						String[] old = networksetup("-get" + kind + "proxy\n" + service).split("\n");
						if (old.length > 2 && old[1].length() > 8) {
							restore.add(set + old[1].substring(8) + "\n" + old[2].substring(6));
						}
						// The state is restored to on only if the first output line ends in "Yes".
						restore.add(state + (old[0].endsWith("Yes") ? "on" : "off"));
					}
					// web and secureweb take the HTTP port and socksfirewall the SOCKS port; a
					// port of -1 turns that kind off instead of setting it.
					int port = kind.startsWith("socks") ? socksPort : httpPort;
					networksetup(port == -1 ? state + "off" : set + "127.0.0.1\n" + port);
				}
				if (save) {
					String old = networksetup("-getproxybypassdomains\n" + service);
					// Output starting "There aren't" is saved as "Empty", the word the set command
					// takes for no domains.
					restore.add("-setproxybypassdomains\n" + service + "\n" + (old.startsWith("There aren't") ? "Empty" : old));
				}
				// An empty list also sends "Empty"; otherwise the domains are joined one per line,
				// so each becomes its own element.
				networksetup("-setproxybypassdomains\n" + service + "\n" + (bypassDomains.isEmpty() ? "Empty" : StringLists.join(bypassDomains)));
			}
		}
		// Fires on every call, since the old value is null.
		listeners.firePropertyChange("proxy", null, isProxySet());
	}

	public boolean isProxySet() {
		return restore != null;
	}

	public boolean isProxyEnabled() {
		return isProxySet();
	}

	public boolean isActive() {
		return isProxySet();
	}

	public void disableProxy() {
		restoreProxySettings();
	}

	public void revert() {
		restoreProxySettings();
	}

	public synchronized void restoreProxySettings() {
		// Replays the saved commands in the order saved, then clears them, so a second restore
		// only notifies.
		if (restore != null) {
			for (String args : restore) {
				networksetup(args);
			}
			restore = null;
		}
		listeners.firePropertyChange("proxy", null, false);
	}

	public MacListenerHandle addListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
		// The handle keeps the listener so removeListener can find it again.
		return new MacListenerHandle(listener);
	}

	public void removeListener(MacListenerHandle handle) {
		listeners.removePropertyChangeListener(handle.listener);
	}

	public void addProxyListener(PropertyChangeListener listener) {
		addListener(listener);
	}
}
