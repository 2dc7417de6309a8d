/*
 * A Runnable that writes a message to the main window's status line. It does nothing while no main
 * window exists.
 */
package com.xk72.charles.gui;

final class StatusUpdater implements Runnable {
	private final GUIContext context;
	private final String message;

	StatusUpdater(GUIContext context, String message) {
		this.context = context;
		this.message = message;
	}

	@Override
	public final void run() {
		CharlesFrame frame = CharlesFrame.current();
		if (frame != null) {
			frame.status(message);
		}
	}
}
