/*
 * A Runnable that shows an information dialog with the stored title and message.
 */
package com.xk72.charles.gui;

import javax.swing.JOptionPane;

final class InfoNotifier implements Runnable {
	private final GUIContext context;
	private final String title;
	private final String message;

	InfoNotifier(GUIContext context, String title, String message) {
		this.context = context;
		this.title = title;
		this.message = message;
	}

	@Override
	public final void run() {
		// The parent may be null when no main window exists, and JOptionPane then uses its default
		// frame.
		JOptionPane.showMessageDialog(CharlesFrame.current(), message, title, JOptionPane.INFORMATION_MESSAGE);
	}
}
