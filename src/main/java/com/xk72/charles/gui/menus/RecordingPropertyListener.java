/*
 * Updates the recording item's enabled state when the main window's selection changes.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.session.SessionFrame;

import java.beans.*;

import javax.swing.JMenuItem;

/**
 * The recording item can start recording while a session window is selected.
 */
final class RecordingPropertyListener implements PropertyChangeListener {
	private final ProxyMenu menu;
	private final JMenuItem item;

	RecordingPropertyListener(ProxyMenu menu, JMenuItem item) {
		this.menu = menu;
		this.item = item;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent e) {
		// Other property names are ignored.
		if ("selectedFrame".equals(e.getPropertyName())) {
			// While recording, the item stays enabled even with a non-session frame selected, so
			// recording can still be stopped.
			item.setEnabled(e.getNewValue() instanceof SessionFrame || CharlesContext.getInstance().getProxyManager().getRecordingSession() != null);
		}
	}
}
