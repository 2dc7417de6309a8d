/*
 * Shows a message dialog whose body is PanelFactory's word-wrapped, read-only text area instead of
 * a plain string.
 */
package com.xk72.charles.gui.lib;

import java.awt.Component;

import javax.swing.JOptionPane;

public final class ExtendedJOptionPane {
	private ExtendedJOptionPane() {
	}

	public static void showMessage(Component parent, String message, String title, int messageType) {
		JOptionPane.showMessageDialog(parent, PanelFactory.createMessage(message), title, messageType);
	}
}
