/*
 * Relabels and enables the recording item when the recordingSession property changes. Events for
 * other properties are ignored.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.session.SessionFrame;

import java.beans.*;

import javax.swing.JMenuItem;

final class RecordingProxyListener implements PropertyChangeListener {
	private final ProxyMenu menu;
	private final JMenuItem item;
	private final CharlesFrame frame;

	RecordingProxyListener(ProxyMenu menu, JMenuItem item, CharlesFrame frame) {
		this.menu = menu;
		this.item = item;
		this.frame = frame;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent e) {
		if ("recordingSession".equals(e.getPropertyName())) {
			boolean recording = e.getNewValue() != null;
			item.setText(recording ? "Stop Recording" : "Start Recording");
			// Enabled while recording, so Stop works, or when a session window is selected, so
			// Start has a target. This is the same rule RecordingPropertyListener applies when the
			// selection changes.
			item.setEnabled(recording || frame.getSelectedFrame() instanceof SessionFrame);
		}
	}
}
