/*
 * Toggles throttling from the tray check box.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;

import java.awt.CheckboxMenuItem;
import java.awt.event.*;

final class ThrottlingToggleListener implements ItemListener {
	private final CharlesContext context;
	private final CheckboxMenuItem item;

	ThrottlingToggleListener(CharlesContext context, CheckboxMenuItem item) {
		this.context = context;
		this.item = item;
	}

	@Override
	public final void itemStateChanged(ItemEvent e) {
		// Flips the proxy manager's own current state and ignores the box's new state.
		context.getProxyManager().setThrottling(!context.getProxyManager().isThrottling());
		// Resyncs the box with the manager so the two cannot drift apart.
		item.setState(context.getProxyManager().isThrottling());
	}
}
