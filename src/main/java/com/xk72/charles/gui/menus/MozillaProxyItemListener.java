/*
 * A SELECTED event enables the browser proxy, showing the error on failure. Any other change
 * restores the saved proxy settings.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.ProxySettingsHelper;
import com.xk72.charles.mozilla.MozillaProxySettings;

import java.awt.event.*;

final class MozillaProxyItemListener implements ItemListener {
	private final ProxyMenu menu;

	MozillaProxyItemListener(ProxyMenu menu) {
		this.menu = menu;
	}

	@Override
	public final void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			if (!ProxySettingsHelper.enableFirefoxProxy(true)) {
				ProxyMenu.showProxyError();
			}
		} else {
			MozillaProxySettings.restoreProxySettings();
		}
	}
}
