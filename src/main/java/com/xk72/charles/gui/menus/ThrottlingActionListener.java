/*
 * Flips throttling from the menu by reading the proxy manager's current state and setting its
 * opposite; the event is ignored.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;

import java.awt.event.*;

final class ThrottlingActionListener implements ActionListener {
	private final ProxyMenu menu;
	private final CharlesContext context;

	ThrottlingActionListener(ProxyMenu menu, CharlesContext context) {
		this.menu = menu;
		this.context = context;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		context.getProxyManager().setThrottling(!context.getProxyManager().isThrottling());
	}
}
