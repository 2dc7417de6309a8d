/*
 * Brings the Windows proxy check box in line with WindowsPlatform when a change is reported.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.win32.WindowsPlatform;

import java.beans.*;

import javax.swing.JCheckBoxMenuItem;

/**
 * Sets the check box from the platform's state without firing its item listener again.
 */
final class WindowsProxyChangeListener implements PropertyChangeListener {
	private final ProxyMenu menu;
	private final JCheckBoxMenuItem item;
	private final WindowsProxyItemListener itemListener;

	WindowsProxyChangeListener(ProxyMenu menu, JCheckBoxMenuItem item, WindowsProxyItemListener itemListener) {
		this.menu = menu;
		this.item = item;
		this.itemListener = itemListener;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent e) {
		// setSelected fires an item event on a state change. Without detaching,
		// WindowsProxyItemListener would enable or restore the proxy again.
		item.removeItemListener(itemListener);
		item.setSelected(WindowsPlatform.isProxyEnabled());
		// Reattaching restores the user-click handling.
		item.addItemListener(itemListener);
	}
}
