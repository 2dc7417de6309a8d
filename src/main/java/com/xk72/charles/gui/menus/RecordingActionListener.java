/*
 * Acts on the proxy manager's recording session, reading the selected internal frame of the main
 * window.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.session.SessionFrame;

import java.awt.event.*;

/**
 * Stops recording, or starts it into the selected session.
 */
final class RecordingActionListener implements ActionListener {
	private final ProxyMenu menu;
	private final CharlesFrame frame;

	RecordingActionListener(ProxyMenu menu, CharlesFrame frame) {
		this.menu = menu;
		this.frame = frame;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		CharlesContext context = CharlesContext.getInstance();
		// Stopping takes priority: any active recording ends.
		if (context.getProxyManager().getRecordingSession() != null) {
			context.getProxyManager().setRecordingSession(null);
		} else if (frame.getSelectedFrame() instanceof SessionFrame) {
			context.getProxyManager().setRecordingSession(((SessionFrame) frame.getSelectedFrame()).getSession());
		}
	}
}
