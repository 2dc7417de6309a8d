/*
 * Mirrors the tool's active property into the item. Boolean.TRUE checks it with the text "Disable
 * Breakpoints"; anything else unchecks it with "Enable Breakpoints".
 */
package com.xk72.charles.gui.menus;

import java.beans.*;

import javax.swing.JCheckBoxMenuItem;

final class BreakpointsToolListener implements PropertyChangeListener {
	private final ProxyMenu menu;
	private final JCheckBoxMenuItem item;

	BreakpointsToolListener(ProxyMenu menu, JCheckBoxMenuItem item) {
		this.menu = menu;
		this.item = item;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent e) {
		boolean active = Boolean.TRUE.equals(e.getNewValue());
		item.setSelected(active);
		item.setText(active ? "Disable Breakpoints" : "Enable Breakpoints");
	}
}
