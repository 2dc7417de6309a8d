package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;

import javax.swing.JToggleButton;

/**
 * Checked while the web interface is enabled.
 */
final class ProxyMenu$13 extends JToggleButton.ToggleButtonModel {
	private final ProxyMenu menu;
	private final CharlesContext context;

	ProxyMenu$13(ProxyMenu menu, CharlesContext context) {
		this.menu = menu;
		this.context = context;
	}

	@Override
	public final boolean isSelected() {
		return context.getConfiguration().getRemoteControlConfiguration().isEnabled();
	}
}
