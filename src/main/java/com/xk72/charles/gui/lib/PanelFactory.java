/*
 * Static builders for common Swing pieces: a one-column MigLayout, a label-like wrapping message
 * area and titled borders.
 */
package com.xk72.charles.gui.lib;

import javax.swing.*;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

public final class PanelFactory {
	private PanelFactory() {
	}

	/**
	 * One component a row, each filling the width.
	 */
	public static MigLayout layout() {
		return new MigLayout("wrap 1, fillx", "[grow, fill]");
	}

	/**
	 * Same as layout, so each call gets a new MigLayout.
	 */
	public static MigLayout createLayout() {
		return layout();
	}

	public static JComponent createMessage(String text) {
		JTextArea message = new JTextArea(text);
		message.setEditable(false);
		message.setLineWrap(true);
		message.setWrapStyleWord(true);
		// Non-opaque with the label font, the text area looks like a label but still wraps at
		// words. Its 40 columns set its preferred width.
		message.setOpaque(false);
		message.setFont(UIManager.getFont("Label.font"));
		message.setColumns(40);
		return message;
	}

	public static Border titledBorder(String title) {
		return BorderFactory.createTitledBorder(title);
	}
}
