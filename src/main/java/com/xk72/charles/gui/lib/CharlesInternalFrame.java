package com.xk72.charles.gui.lib;

import java.beans.PropertyVetoException;

import javax.swing.*;

/**
 * A window inside the main window's desktop.
 */
public class CharlesInternalFrame extends JInternalFrame {
	public CharlesInternalFrame(String title) {
		// Resizable, closable, maximizable and iconifiable.
		super(title, true, true, true, true);
	}

	/**
	 * Selecting a frame brings its tab forward.
	 */
	@Override
	public void setSelected(boolean selected) throws PropertyVetoException {
		// In a tabbed pane the tab is brought forward first, and only when selecting, never on
		// deselect.
		if (selected && getParent() instanceof JTabbedPane) {
			((JTabbedPane) getParent()).setSelectedComponent(this);
		}
		super.setSelected(selected);
	}
}
