package com.xk72.charles.gui;

import com.xk72.charles.ProxySettingsHelper;

import java.awt.event.ActionEvent;

/**
 * Opens the main window in place of the splash, with the tray icon and a first session that
 * records, then applies the system proxy settings chosen for startup.
 */
final class MainWindowOpener implements Runnable {
	private final GUIContext context;

	MainWindowOpener(GUIContext context) {
		this.context = context;
	}

	@Override
	public final void run() {
		CharlesFrame frame = new CharlesFrame(context);
		frame.setVisible(true);
		// The frame is made visible before the splash goes, so a window is always on screen; the
		// splash may be null.
		if (context.getSplashWindow() != null) {
			context.getSplashWindow().dispose();
		}
		TrayIcons.addTrayIcon(frame);
		frame.newSessionAction.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, null));
		ProxySettingsHelper.applyAtStartup();
	}
}
