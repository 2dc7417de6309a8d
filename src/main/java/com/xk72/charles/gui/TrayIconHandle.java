package com.xk72.charles.gui;

import com.xk72.charles.macosx.MacListenerHandle;

import java.awt.TrayIcon;
import java.awt.event.*;

/**
 * The installed tray icon and the listeners to detach when it is removed.
 */
final class TrayIconHandle {
	/**
	 * The fields are final, so one handle always names the same icon and listeners.
	 */
	final TrayIcon icon;
	final WindowListener windowListener;
	final ComponentListener componentListener;
	final MacListenerHandle macListener;

	TrayIconHandle(TrayIcon icon, WindowListener windowListener, ComponentListener componentListener, MacListenerHandle macListener) {
		this.icon = icon;
		this.windowListener = windowListener;
		this.componentListener = componentListener;
		this.macListener = macListener;
	}
}
