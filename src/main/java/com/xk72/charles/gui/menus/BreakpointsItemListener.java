/*
 * Activates the breakpoints tool when the item becomes SELECTED and deactivates it on any other
 * state change. It goes by the event, not the item.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.tools.breakpoints.IBreakpointsTool;

import java.awt.event.*;

final class BreakpointsItemListener implements ItemListener {
	private final ProxyMenu menu;
	private final IBreakpointsTool tool;

	BreakpointsItemListener(ProxyMenu menu, IBreakpointsTool tool) {
		this.menu = menu;
		this.tool = tool;
	}

	@Override
	public final void itemStateChanged(ItemEvent e) {
		tool.setActive(e.getStateChange() == ItemEvent.SELECTED);
	}
}
