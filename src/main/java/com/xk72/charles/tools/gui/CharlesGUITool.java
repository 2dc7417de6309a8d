package com.xk72.charles.tools.gui;

import com.xk72.charles.tools.lib.CharlesTool;

import javax.swing.Action;

/**
 * A tool with a settings action in the Proxy menu.
 */
public interface CharlesGUITool extends CharlesTool {
	/**
	 * Its NAME also labels the tool's check box menu item.
	 */
	Action getAction();
}
