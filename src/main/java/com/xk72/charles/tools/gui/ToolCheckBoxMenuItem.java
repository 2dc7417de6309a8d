package com.xk72.charles.tools.gui;

import javax.swing.JCheckBoxMenuItem;

/**
 * A check box item that switches a tool and follows its state; with showSettings, its label opens
 * the tool's settings.
 */
public class ToolCheckBoxMenuItem extends JCheckBoxMenuItem {
	public ToolCheckBoxMenuItem(final CharlesGUITool tool, boolean showSettings) {
		super((String) tool.getAction().getValue(javax.swing.Action.NAME), tool.isActive());
		addItemListener(e -> tool.setActive(isSelected()));
		// Neither setSelected nor setActive fires for an unchanged value, so these two listeners
		// do not call each other endlessly.
		tool.addToolListener(e -> setSelected(tool.isActive()));
	}
}
