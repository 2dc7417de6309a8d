/*
 * Listens for the recording session property changing.
 */
package com.xk72.charles.gui;

import java.awt.*;
import java.beans.*;

/**
 * The tray's Recording box and icon follow the recording session.
 */
final class SessionStateListener implements PropertyChangeListener {
	private final CheckboxMenuItem item;
	private final TrayIcon icon;

	SessionStateListener(CheckboxMenuItem item, TrayIcon icon) {
		this.item = item;
		this.icon = icon;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent e) {
		// The new value is the recording session, so null means recording has stopped.
		boolean recording = e.getNewValue() != null;
		item.setState(recording);
		// A height of -1 makes getScaledInstance keep the aspect ratio while fitting the icon's
		// current width.
		icon.setImage(TrayIcons.trayIconImage(recording).getScaledInstance(icon.getSize().width, -1, Image.SCALE_SMOOTH));
	}
}
