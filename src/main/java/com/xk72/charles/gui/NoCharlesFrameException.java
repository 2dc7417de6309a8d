package com.xk72.charles.gui;

/**
 * The main window has not been opened yet.
 */
public class NoCharlesFrameException extends Exception {
	/**
	 * Checked, so callers must handle the main window not existing yet.
	 */
	public NoCharlesFrameException() {
		super("No main window");
	}
}
