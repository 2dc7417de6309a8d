/*
 * Gathers a titled choice dialog's pieces so that run can show it later on whatever thread
 * executes it.
 */
package com.xk72.charles.gui;

import javax.swing.JOptionPane;

/**
 * Asks the user to choose one of the options; the chosen index, or -1 when closed, goes into
 * result[0].
 */
final class OptionsPrompt implements Runnable {
	private final GUIContext context;
	private final String heading;
	/**
	 * The caller keeps this one-element array and reads the answer from it after run has finished.
	 */
	private final int[] result;
	private final String title;
	private final String message;
	private final int messageType;
	private final String[] options;
	private final String defaultSelection;

	OptionsPrompt(GUIContext context, String heading, int[] result, String title, String message, int messageType, String[] options, String defaultSelection) {
		this.context = context;
		this.heading = heading;
		this.result = result;
		this.title = title;
		this.message = message;
		this.messageType = messageType;
		this.options = options;
		this.defaultSelection = defaultSelection;
	}

	@Override
	public final void run() {
		// With a heading, JOptionPane stacks the array entries, so the heading appears above the
		// message.
		Object body = heading != null ? new Object[] { heading, message } : message;
		// Because explicit options are given, the result is an index into options. The
		// defaultSelection is preselected only when it matches one of them.
		result[0] = JOptionPane.showOptionDialog(CharlesFrame.current(), body, title, JOptionPane.DEFAULT_OPTION, messageType, null, options, defaultSelection);
	}
}
