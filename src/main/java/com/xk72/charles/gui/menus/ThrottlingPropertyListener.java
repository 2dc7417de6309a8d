/*
 * Relabels the throttling menu item: "Stop Throttling" when the new value is Boolean.TRUE, and
 * "Start Throttling" for false, null or anything else.
 */
package com.xk72.charles.gui.menus;

import java.beans.*;

import javax.swing.JMenuItem;

final class ThrottlingPropertyListener implements PropertyChangeListener {
	private final ProxyMenu menu;
	private final JMenuItem item;

	ThrottlingPropertyListener(ProxyMenu menu, JMenuItem item) {
		this.menu = menu;
		this.item = item;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent e) {
		item.setText(Boolean.TRUE.equals(e.getNewValue()) ? "Stop Throttling" : "Start Throttling");
	}
}
