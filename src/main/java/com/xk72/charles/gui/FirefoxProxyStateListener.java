/*
 * Ignores the event's value and, on each property change, sets a checkbox menu item from the
 * static enabled query.
 */
package com.xk72.charles.gui;

import com.xk72.charles.mozilla.MozillaProxySettings;

import java.awt.CheckboxMenuItem;
import java.beans.*;

final class FirefoxProxyStateListener implements PropertyChangeListener {
	private final CheckboxMenuItem item;

	FirefoxProxyStateListener(CheckboxMenuItem item) {
		this.item = item;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent e) {
		item.setState(MozillaProxySettings.isEnabled());
	}
}
