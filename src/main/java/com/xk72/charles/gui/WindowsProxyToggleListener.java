/*
 * Handles the tray's Windows proxy check box. Checking it enables the system proxy through
 * ProxySettingsHelper, and unchecking it restores the prior settings.
 */
package com.xk72.charles.gui;

import com.xk72.charles.ProxySettingsHelper;
import com.xk72.charles.gui.menus.ProxyMenu;
import com.xk72.charles.win32.WindowsPlatform;

import java.awt.CheckboxMenuItem;
import java.awt.event.*;

final class WindowsProxyToggleListener implements ItemListener {
	private final CheckboxMenuItem item;

	WindowsProxyToggleListener(CheckboxMenuItem item) {
		this.item = item;
	}

	@Override
	public final void itemStateChanged(ItemEvent e) {
		if (item.getState()) {
			// When enabling fails, only the error dialog is shown here.
			if (!ProxySettingsHelper.enableWindowsProxy()) {
				ProxyMenu.showProxyError();
			}
		} else {
			WindowsPlatform.restoreProxySettings();
		}
		// The box always ends on the state WindowsPlatform reports, whatever was clicked.
		item.setState(WindowsPlatform.isProxyEnabled());
	}
}
