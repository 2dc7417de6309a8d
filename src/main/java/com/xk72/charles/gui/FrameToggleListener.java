/*
 * Toggles the main window from the tray menu. A showing, non-minimised window is hidden, unless
 * the Mac support reports the app is in the background. In that case, as when the window is hidden
 * or minimised, the action goes to the wrapped listener.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.transaction.viewers.protobuf.MacProxySupport;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FrameToggleListener implements ActionListener {
	private CharlesFrame frame;
	private ActionListener listener;

	FrameToggleListener(final CharlesFrame frame, final ActionListener listener) {
		this.frame = frame;
		this.listener = listener;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		if ((frame.isShowing()) && (frame.getState() == Frame.NORMAL) && (!MacProxySupport.isAvailable() || !MacProxySupport.getInstance().isInBackground())) {
			frame.setVisible(false);
		} else {
			listener.actionPerformed(e);
		}
	}
}
