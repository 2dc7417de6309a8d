/*
 * Raises the main window through bringToFront on any action event.
 */
package com.xk72.charles.gui;

import java.awt.event.*;

final class DefaultClickListener implements ActionListener {
	private final CharlesFrame frame;

	DefaultClickListener(CharlesFrame frame) {
		this.frame = frame;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		frame.bringToFront();
	}
}
