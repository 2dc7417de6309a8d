/*
 * Builds and tears down a single system tray icon whose popup menu shows and changes app state:
 * window show/hide, recording, throttling, breakpoints, system and browser proxies, external
 * proxies, and quit. Each checkbox has a listener that applies clicks and a state listener on its
 * model, so changes made elsewhere update it. The static handle is the only shared state.
 * addTrayIcon does nothing while the handle is set, removeTrayIcon detaches what the handle
 * records and clears it, and tray messages appear only while it is set.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.macosx.MacListenerHandle;
import com.xk72.charles.mozilla.MozillaProxySettings;
import com.xk72.charles.tools.breakpoints.IBreakpointsTool;
import com.xk72.charles.gui.transaction.viewers.protobuf.MacProxySupport;
import com.xk72.charles.win32.WindowsPlatform;

import java.awt.AWTException;
import java.awt.CheckboxMenuItem;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class TrayIcons {
	final static String SHOW_LABEL = "Show Charles";
    final static String HIDE_LABEL = "Hide Charles";

    private static final Logger LOG = Logger.getLogger("com.xk72.charles.win32.gui.TrayIconUtils");

    /**
     * volatile, so a handle set or cleared on one thread is seen by reads on other threads.
     */
    private static volatile TrayIconHandle trayIconHandle;

	public static void addTrayIcon(final CharlesFrame frame) {
		// Only one icon is ever installed: a call while the handle is set, or on a platform
		// without tray support, does nothing.
		if ( trayIconHandle == null && SystemTray.isSupported() ) {
			final CharlesContext context = CharlesContext.getInstance();
			// The same click listener serves both the icon's own action and the fallback path of
			// the show/hide item's toggle.
			final DefaultClickListener trayIconClickListener = new DefaultClickListener(frame);

			try {
				final PopupMenu menu = new PopupMenu();
				final MenuItem showHideItem = new MenuItem();
				showHideItem.addActionListener(new FrameToggleListener(frame, trayIconClickListener));
				// The initial label is HIDE only when the window is showing and not minimised;
				// every other state gets SHOW.
				if ( frame.isShowing() && frame.getState() == Frame.NORMAL ) {
					showHideItem.setLabel(HIDE_LABEL);
				} else {
					showHideItem.setLabel(SHOW_LABEL);
				}

				final WindowVisibilityListener listener = new WindowVisibilityListener(showHideItem);
				frame.addWindowListener(listener);

				ComponentVisibilityListener componentListener = new ComponentVisibilityListener(showHideItem);
				frame.addComponentListener(componentListener);

				// Stays null off Mac. The handle keeps it so removeTrayIcon can detach the
				// listener later.
				MacListenerHandle macGui = null;
				if ( MacProxySupport.isAvailable() ) {
					macGui = MacProxySupport.getInstance().addListener(new MacProxyListener(showHideItem));
				}

				menu.add(showHideItem);

				menu.addSeparator();

				final boolean recording = context.getProxyManager().getRecordingSession() != null;
				final Image image = trayIconImage(recording);
				// A throwaway icon is built only to learn the size the tray gives icons. The image
				// is then scaled to that width, with height -1 to keep the aspect ratio; for
				// example, a 16-pixel-wide slot gives a 16-pixel-wide image. Auto-size is turned
				// off so the tray does not rescale the image again.
				final TrayIcon sizeOnly = new TrayIcon(image);
				final Dimension size = sizeOnly.getSize();
				final TrayIcon trayIcon = new TrayIcon(image.getScaledInstance(size.width, -1, Image.SCALE_SMOOTH));
				trayIcon.setImageAutoSize(false);
				trayIcon.setToolTip("Charles Web Debugging Proxy");
				trayIcon.addActionListener(trayIconClickListener);

	            final CheckboxMenuItem recordingItem = new CheckboxMenuItem("Recording");
	            recordingItem.setState(recording);
	            recordingItem.addItemListener(new RecordingToggleListener(context, recordingItem, frame));
	            menu.add(recordingItem);

	            final CheckboxMenuItem throttleItem = new CheckboxMenuItem("Throttling");
	            throttleItem.addItemListener(new ThrottlingToggleListener(context, throttleItem));
	            menu.add(throttleItem);

	            // The recording listener is given the tray icon as well as the checkbox; the
	            // throttling listener gets only its checkbox.
	            context.getProxyManager().addPropertyChangeListener("recordingSession", new SessionStateListener(recordingItem, trayIcon));
	            context.getProxyManager().addPropertyChangeListener("throttling", new ThrottlingStateListener(throttleItem));

	            final IBreakpointsTool breakpointsTool = context.getTool(IBreakpointsTool.class);
	            final CheckboxMenuItem enableBreakpoints = new CheckboxMenuItem("Breakpoints");
	            enableBreakpoints.addItemListener(new BreakpointsToggleListener(breakpointsTool, enableBreakpoints));
	            enableBreakpoints.setState(breakpointsTool.isActive());
	            menu.add(enableBreakpoints);

				breakpointsTool.addToolListener(new BreakpointsStateListener(enableBreakpoints));

				menu.addSeparator();

				// Each platform proxy item is added only where that platform's support is present,
				// while the browser proxy item is always added.
				if ( WindowsPlatform.isSupported() ) {
					final CheckboxMenuItem windowsMenuItem = new CheckboxMenuItem("Windows Proxy");
					windowsMenuItem.setState(WindowsPlatform.isProxyEnabled());
					windowsMenuItem.addItemListener(new WindowsProxyToggleListener(windowsMenuItem));
					WindowsPlatform.addListener(new WindowsProxyStateListener(windowsMenuItem));
					menu.add(windowsMenuItem);
				}

				if ( MacProxySupport.isAvailable() ) {
					final CheckboxMenuItem macMenuItem = new CheckboxMenuItem("Mac OS X Proxy");
					macMenuItem.setState(MacProxySupport.getInstance().isProxyEnabled());
					macMenuItem.addItemListener(new ProxyItemListener(macMenuItem));
					MacProxySupport.getInstance().addListener(new MacProxyStateListener(macMenuItem));
					menu.add(macMenuItem);
				}

				final CheckboxMenuItem firefoxMenuItem = new CheckboxMenuItem("Mozilla Firefox Proxy");
				firefoxMenuItem.setState(MozillaProxySettings.isEnabled());
				firefoxMenuItem.addItemListener(new FirefoxProxyToggleListener(firefoxMenuItem));
				MozillaProxySettings.addListener(new FirefoxProxyStateListener(firefoxMenuItem));
				menu.add(firefoxMenuItem);

				menu.addSeparator();

				final ExternalProxyConfiguration config = CharlesContext.getInstance().getConfiguration().getExternalProxyConfiguration();
				final CheckboxMenuItem enableItem = new CheckboxMenuItem("External Proxy Servers");
				enableItem.setState(config.isEnabled());
				enableItem.addItemListener(new ExternalProxyToggleListener(config));
				config.addPropertyChangeListener(new ExternalProxyPropertyListener(enableItem));
				menu.add(enableItem);

				menu.addSeparator();

	            // The label follows the platform, Quit with Mac support and Exit elsewhere; both
	            // fire the frame's quit action.
	            final MenuItem quitItem = new MenuItem(MacProxySupport.isAvailable() ? "Quit Charles" : "Exit Charles");
                quitItem.addActionListener(frame.quitAction);
	            menu.add(quitItem);

				trayIcon.setPopupMenu(menu);

				// Adding the icon to the tray can throw AWTException. The handle is assigned only
				// after the add succeeds, so a failure leaves isTrayIconShown false and lets a
				// later call try again.
				SystemTray.getSystemTray().add(trayIcon);

				trayIconHandle = new TrayIconHandle(trayIcon, listener, componentListener, macGui);
			} catch ( AWTException e ) {
				LOG.log(Level.WARNING, e.toString(), e);
			}
		}
	}

	static Image trayIconImage(final boolean recording) {
		return com.xk72.charles.gui.lib.ViewCanvas.loadIconImage(trayIconPath(recording));
	}

	/**
	 * With Mac support, the icon is a gradient PNG; elsewhere it is a 16x16 GIF. Each has a
	 * recording variant; for example, recording without Mac support gives the recording GIF.
	 */
	private static String trayIconPath(final boolean recording) {
		if ( MacProxySupport.isAvailable() ) {
			if ( recording ) {
				return "/charles_gradient_recording.png";
			} else {
				return "/charles_gradient.png";
			}
		} else {
			if ( recording ) {
				return "/charles_recording_16x16.gif";
			} else {
				return "/charles_16x16.gif";
			}
		}
	}

	/**
	 * Does nothing when no icon was added. Otherwise it removes the icon, detaches the window and
	 * component listeners stored in the handle, and also the Mac listener when Mac support exists.
	 */
	public static void removeTrayIcon(final CharlesFrame frame) {
		if ( trayIconHandle != null ) {
			SystemTray.getSystemTray().remove(trayIconHandle.icon);

			frame.removeWindowListener(trayIconHandle.windowListener);
			frame.removeComponentListener(trayIconHandle.componentListener);

			if ( MacProxySupport.isAvailable() ) {
				MacProxySupport.getInstance().removeListener(trayIconHandle.macListener);
			}

			trayIconHandle = null;
		}
	}

	public static boolean isTrayIconShown() {
		return trayIconHandle != null;
	}

    private static void showErrorMessage(String title, String message) {
        displayTrayMessage(title, message, TrayIcon.MessageType.ERROR);
    }

    public static void showWarningMessage(String title, String message) {
        displayTrayMessage(title, message, TrayIcon.MessageType.WARNING);
    }

    private static void showInfoMessage(String title, String message) {
        displayTrayMessage(title, message, TrayIcon.MessageType.INFO);
    }

	/**
	 * A balloon message appears only while an icon exists and Mac support is absent; otherwise the
	 * call is dropped silently.
	 */
	private static void displayTrayMessage(String title, String message, TrayIcon.MessageType messageType) {
		if ( trayIconHandle != null ) {
			if ( !MacProxySupport.isAvailable() ) {
				trayIconHandle.icon.displayMessage(title, message, messageType);
			}
		}
	}
}
