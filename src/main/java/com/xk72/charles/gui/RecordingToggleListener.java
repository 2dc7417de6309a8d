/*
 * Toggles recording from a tray checkbox. The decision rests on the proxy manager's current
 * recording session, not on the checkbox's clicked state. An active session is cleared; otherwise
 * the selected session frame's session becomes the recording session.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.CharlesInternalFrame;
import com.xk72.charles.gui.session.SessionFrame;

import java.awt.CheckboxMenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class RecordingToggleListener implements ItemListener {
	private CharlesContext context;
	private CharlesFrame frame;
	private CheckboxMenuItem item;

	RecordingToggleListener(CharlesContext context, CheckboxMenuItem item, CharlesFrame frame) {
		this.context = context;
		this.item = item;
		this.frame = frame;
	}

	@Override
	public final void itemStateChanged(final ItemEvent e) {
		if ( context.getProxyManager().getRecordingSession() != null ) {
			context.getProxyManager().setRecordingSession(null);
			item.setState(false);
		} else {
			final CharlesInternalFrame activeFrame = frame.getSelectedFrame();
			if ( activeFrame != null && activeFrame instanceof SessionFrame) {
				context.getProxyManager().setRecordingSession(((SessionFrame) activeFrame).getSession());
				item.setState(true);
			} else {
				frame.newSessionAction.actionPerformed(new ActionEvent(e.getSource(), e.getID(), null));
				item.setState(true);
			}
		}
	}
}
