/*
 * Forwards desktop selection changes to the owning frame: each change event reads the internal
 * frame the desktop now has selected and hands it, with the frame, to the static setter on
 * CharlesFrame.
 */
package com.xk72.charles.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class DesktopSelectionListener implements ChangeListener {
	private CharlesFrame frame;

	DesktopSelectionListener(final CharlesFrame frame) {
		this.frame = frame;
	}

	@Override
	public final void stateChanged(final ChangeEvent event) {
		CharlesFrame.setSelectedFrame(frame, frame.desktop.getSelectedFrame());
	}
}
