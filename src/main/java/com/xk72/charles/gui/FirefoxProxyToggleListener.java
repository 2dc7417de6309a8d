/*
 * Reacts when the user toggles the tray's browser-proxy check box. Checking it asks
 * ProxySettingsHelper to enable the proxy, and unchecking it restores the previous proxy settings.
 */
package com.xk72.charles.gui;

import com.xk72.charles.ProxySettingsHelper;
import com.xk72.charles.gui.menus.ProxyMenu;
import com.xk72.charles.mozilla.MozillaProxySettings;

import java.awt.CheckboxMenuItem;
import java.awt.event.*;

final class FirefoxProxyToggleListener implements ItemListener {
	private final CheckboxMenuItem item;

	FirefoxProxyToggleListener(CheckboxMenuItem item) {
		this.item = item;
	}

	@Override
	public final void itemStateChanged(ItemEvent e) {
		if (item.getState()) {
			// When enabling fails, the error dialog is shown, and the resync that follows decides
			// what the box shows.
			if (!ProxySettingsHelper.enableFirefoxProxy(true)) {
				ProxyMenu.showProxyError();
			}
		} else {
			MozillaProxySettings.restoreProxySettings();
		}
		// The box always ends on the state MozillaProxySettings reports, not on what the user
		// clicked.
		item.setState(MozillaProxySettings.isEnabled());
	}
}
