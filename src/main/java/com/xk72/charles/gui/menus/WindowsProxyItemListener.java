/*
 * Follows the event's state: SELECTED enables the Windows proxy and shows the error on failure,
 * while deselection restores the prior settings.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.ProxySettingsHelper;
import com.xk72.charles.win32.WindowsPlatform;

import java.awt.event.*;

final class WindowsProxyItemListener implements ItemListener {
	private final ProxyMenu menu;

	WindowsProxyItemListener(ProxyMenu menu) {
		this.menu = menu;
	}

	@Override
	public final void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			if (!ProxySettingsHelper.enableWindowsProxy()) {
				ProxyMenu.showProxyError();
			}
		} else {
			WindowsPlatform.restoreProxySettings();
		}
	}
}
