/*
 * Relabels the tray item on window state changes, iconify and deiconify.
 */
package com.xk72.charles.gui;

import java.awt.*;
import java.awt.event.*;

/**
 * Keeps the tray's Show/Hide label true to the main window's state.
 */
final class WindowVisibilityListener extends WindowAdapter {
	private final MenuItem item;

	WindowVisibilityListener(MenuItem item) {
		this.item = item;
	}

	static void update(MenuItem item, Frame frame) {
		// Hide requires a non-null frame that is showing and in NORMAL state. A null frame, a
		// hidden window or a minimised window all give Show.
		item.setLabel(frame != null && frame.isShowing() && frame.getState() == Frame.NORMAL ? TrayIcons.HIDE_LABEL : TrayIcons.SHOW_LABEL);
	}

	@Override
	public final void windowStateChanged(WindowEvent e) {
		// All three events go through update, so every route gives the same label.
		update(item, (Frame) e.getWindow());
	}

	@Override
	public final void windowIconified(WindowEvent e) {
		update(item, (Frame) e.getWindow());
	}

	@Override
	public final void windowDeiconified(WindowEvent e) {
		update(item, (Frame) e.getWindow());
	}
}
