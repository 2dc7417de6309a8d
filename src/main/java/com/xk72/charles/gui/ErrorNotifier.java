/*
 * When run, shows the stored message and title as an error dialog; before the main window exists,
 * current() is null and JOptionPane uses a default frame.
 */
package com.xk72.charles.gui;

import javax.swing.JOptionPane;

final class ErrorNotifier implements Runnable {
	private final GUIContext context;
	private final String title;
	private final Throwable t;
	private final String message;

	ErrorNotifier(GUIContext context, String title, Throwable t, String message) {
		this.context = context;
		this.title = title;
		this.t = t;
		this.message = message;
	}

	@Override
	public final void run() {
		JOptionPane.showMessageDialog(CharlesFrame.current(), message, title, JOptionPane.ERROR_MESSAGE);
	}
}
