package com.xk72.charles.gui.lib;

import javax.swing.JInternalFrame;

/**
 * A window inside the main window's desktop.
 */
public class CharlesInternalFrame extends JInternalFrame {
	public CharlesInternalFrame(String title) {
		super(title, true, true, true, true);
	}
}
