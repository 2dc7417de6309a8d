/*
 * Refreshes the browser proxy check box from MozillaProxySettings whenever a change is reported.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.mozilla.MozillaProxySettings;

import java.beans.*;

import javax.swing.JCheckBoxMenuItem;

/**
 * Sets the check box from the platform's state without firing its item listener again.
 */
final class MozillaProxyChangeListener implements PropertyChangeListener {
	private final ProxyMenu menu;
	private final JCheckBoxMenuItem item;
	private final MozillaProxyItemListener itemListener;

	MozillaProxyChangeListener(ProxyMenu menu, JCheckBoxMenuItem item, MozillaProxyItemListener itemListener) {
		this.menu = menu;
		this.item = item;
		this.itemListener = itemListener;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent e) {
		// Detaching first stops setSelected's item event from reaching MozillaProxyItemListener,
		// which would otherwise enable or restore the proxy again.
		item.removeItemListener(itemListener);
		item.setSelected(MozillaProxySettings.isProxyEnabled());
		// Reattached so the user's later clicks act again.
		item.addItemListener(itemListener);
	}
}
