/*
 * Turns the external proxy configuration on when the item becomes selected and off when it is
 * deselected, using the event's state change.
 */
package com.xk72.charles.gui;

import com.xk72.charles.config.ExternalProxyConfiguration;

import java.awt.event.*;

final class ExternalProxyToggleListener implements ItemListener {
	private final ExternalProxyConfiguration config;

	ExternalProxyToggleListener(ExternalProxyConfiguration config) {
		this.config = config;
	}

	@Override
	public final void itemStateChanged(ItemEvent e) {
		config.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
	}
}
