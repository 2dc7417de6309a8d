/*
 * Sets the breakpoints tool active to match a checkbox menu item when the item changes, reading
 * the item's state rather than the event's.
 */
package com.xk72.charles.gui;

import com.xk72.charles.tools.breakpoints.IBreakpointsTool;

import java.awt.CheckboxMenuItem;
import java.awt.event.*;

final class BreakpointsToggleListener implements ItemListener {
	private final IBreakpointsTool tool;
	private final CheckboxMenuItem item;

	BreakpointsToggleListener(IBreakpointsTool tool, CheckboxMenuItem item) {
		this.tool = tool;
		this.item = item;
	}

	@Override
	public final void itemStateChanged(ItemEvent e) {
		tool.setActive(item.getState());
	}
}
