package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;

import javax.swing.JToggleButton;

/**
 * Checked while the external proxy is enabled.
 */
final class ProxyMenu$12 extends JToggleButton.ToggleButtonModel {
	private final ProxyMenu menu;
	private final CharlesContext context;

	ProxyMenu$12(ProxyMenu menu, CharlesContext context) {
		this.menu = menu;
		this.context = context;
	}

	@Override
	public final boolean isSelected() {
		return context.getConfiguration().getExternalProxyConfiguration().isEnabled();
	}
}
