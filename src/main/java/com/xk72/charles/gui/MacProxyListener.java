/*
 * Keeps the tray's Show/Hide item correct when the macOS support reports a change.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.transaction.viewers.protobuf.MacProxySupport;

import java.awt.MenuItem;
import java.beans.*;

/**
 * Shows "Show" while the application is in the background.
 */
final class MacProxyListener implements PropertyChangeListener {
	private final MenuItem item;

	MacProxyListener(MenuItem item) {
		this.item = item;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent e) {
		if (MacProxySupport.getInstance().isInBackground()) {
			item.setLabel(TrayIcons.SHOW_LABEL);
		} else {
			// In the foreground, WindowVisibilityListener.update applies its rule: Hide only for a
			// main window that is showing and not iconified.
			WindowVisibilityListener.update(item, CharlesFrame.current());
		}
	}
}
