/*
 * Refreshes the macOS proxy check box when the platform's proxy state changes.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.transaction.viewers.protobuf.MacProxySupport;

import java.beans.*;

import javax.swing.JCheckBoxMenuItem;

/**
 * Sets the check box from the platform's state without firing its item listener again.
 */
final class MacProxyChangeListener implements PropertyChangeListener {
	private final ProxyMenu menu;
	private final JCheckBoxMenuItem item;
	private final MacProxyItemListener itemListener;

	MacProxyChangeListener(ProxyMenu menu, JCheckBoxMenuItem item, MacProxyItemListener itemListener) {
		this.menu = menu;
		this.item = item;
		this.itemListener = itemListener;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent e) {
		// JCheckBoxMenuItem.setSelected fires an item event when the state changes. While
		// attached, MacProxyItemListener would enable or restore the proxy in response.
		item.removeItemListener(itemListener);
		item.setSelected(MacProxySupport.getProxySettings().isProxyEnabled());
		// The listener is reattached so the user's later clicks still act.
		item.addItemListener(itemListener);
	}
}
