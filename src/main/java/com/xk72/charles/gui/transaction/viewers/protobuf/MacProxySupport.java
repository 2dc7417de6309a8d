package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.xk72.charles.macosx.MacListenerHandle;
import com.xk72.charles.lib.StringLists;
import com.xk72.charles.macosx.gui.MacIntegration;
import com.xk72.charles.nativesupport.Command;

import java.awt.Desktop;
import java.awt.desktop.AppForegroundEvent;
import java.awt.desktop.AppForegroundListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The macOS network services' proxy settings, through networksetup, and the application's
 * foreground state.
 */
public final class MacProxySupport implements MacIntegration {
	private static final MacProxySupport instance = new MacProxySupport();
	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	private volatile boolean background;
	/**
	 * The networksetup commands that put back the settings setProxy replaced; null while not set.
	 */
	private List<String> restore;

	private MacProxySupport() {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_EVENT_FOREGROUND)) {
			Desktop.getDesktop().addAppEventListener(new AppForegroundListener() {
				@Override
				public void appRaisedToForeground(AppForegroundEvent e) {
					background = false;
					listeners.firePropertyChange("background", true, false);
				}

				@Override
				public void appMovedToBackground(AppForegroundEvent e) {
					background = true;
					listeners.firePropertyChange("background", false, true);
				}
			});
		}
	}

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
		return background;
	}

	/**
	 * Runs networksetup with these arguments, one a line.
	 */
	private static String networksetup(String args) {
		return Command.run(("networksetup\n" + args).split("\n"));
	}

	public synchronized void setProxy(int httpPort, int socksPort, List bypassDomains) {
		if (httpPort != -1 || socksPort != -1) {
			boolean save = restore == null;
			if (save) {
				restore = new ArrayList<String>();
			}
			String[] services = networksetup("-listallnetworkservices").split("\n");
			for (int i = 1; i < services.length; i++) {
				String service = services[i].replaceFirst("^\\*", "");
				for (String kind : new String[] { "web", "secureweb", "socksfirewall" }) {
					if (save) {
						Properties p = new Properties();
						try {
							p.load(new StringReader(networksetup("-get" + kind + "proxy\n" + service)));
						} catch (IOException e) {
						}
						if (!p.getProperty("Server", "").isEmpty()) {
							restore.add("-set" + kind + "proxy\n" + service + "\n" + p.getProperty("Server") + "\n" + p.getProperty("Port"));
						}
						restore.add("-set" + kind + "proxystate\n" + service + ("Yes".equals(p.getProperty("Enabled")) ? "\non" : "\noff"));
					}
					int port = kind.equals("socksfirewall") ? socksPort : httpPort;
					networksetup(port == -1 ? "-set" + kind + "proxystate\n" + service + "\noff" : "-set" + kind + "proxy\n" + service + "\n127.0.0.1\n" + port);
				}
				if (save) {
					String old = networksetup("-getproxybypassdomains\n" + service).trim();
					restore.add("-setproxybypassdomains\n" + service + "\n" + (old.startsWith("There aren't any") ? "Empty" : old));
				}
				networksetup("-setproxybypassdomains\n" + service + "\n" + (bypassDomains.isEmpty() ? "Empty" : StringLists.join(bypassDomains)));
			}
		}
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
		return new MacListenerHandle(listener);
	}

	public void removeListener(MacListenerHandle handle) {
		listeners.removePropertyChangeListener(handle.listener);
	}

	public void addProxyListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}
}
