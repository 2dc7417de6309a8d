/*
 * On the event's SELECTED state, enables the macOS proxy, showing the proxy error if that fails.
 * On deselection, it restores the saved settings.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.ProxySettingsHelper;
import com.xk72.charles.gui.transaction.viewers.protobuf.MacProxySupport;

import java.awt.event.*;

final class MacProxyItemListener implements ItemListener {
	private final ProxyMenu menu;

	MacProxyItemListener(ProxyMenu menu) {
		this.menu = menu;
	}

	@Override
	public final void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			if (!ProxySettingsHelper.enableMacProxy()) {
				ProxyMenu.showProxyError();
			}
		} else {
			MacProxySupport.getInstance().restoreProxySettings();
		}
	}
}
