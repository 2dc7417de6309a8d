/*
 * Flips the Mac system proxy when its tray checkbox changes. If the proxy is off, it is enabled
 * through ProxySettingsHelper, and an error is shown if that fails; if it is on, it is disabled.
 * The checkbox is then reset from the real proxy state, not from the click.
 */
package com.xk72.charles.gui;

import com.xk72.charles.ProxySettingsHelper;
import com.xk72.charles.gui.menus.ProxyMenu;
import com.xk72.charles.gui.transaction.viewers.protobuf.MacProxySupport;

import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ProxyItemListener implements ItemListener {
	private CheckboxMenuItem proxyItem;

	ProxyItemListener(final CheckboxMenuItem proxyItem) {
		this.proxyItem = proxyItem;
	}

	@Override
	public final void itemStateChanged(final ItemEvent e) {
		if ( !MacProxySupport.getInstance().isProxyEnabled() ) {
			if ( !ProxySettingsHelper.enableMacProxy() ) {
				ProxyMenu.showProxyError();
			}
		} else {
			MacProxySupport.getInstance().disableProxy();
		}

		proxyItem.setState(MacProxySupport.getInstance().isProxyEnabled());
	}
}
