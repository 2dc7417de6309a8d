package com.xk72.charles.gui.lib;

import javax.swing.*;

/**
 * A label that is enabled while its component is.
 */
public class EnableAwareJLabel extends JLabel {
	public EnableAwareJLabel(String text, final JComponent component) {
		super(text);
		setLabelFor(component);
		// Copied once now, then kept in step by the listener below.
		setEnabled(component.isEnabled());
		component.addPropertyChangeListener("enabled", e -> setEnabled(component.isEnabled()));
	}
}
