/*
 * Ticks the tray throttling box only when the new value is Boolean.TRUE. False, null or any other
 * value unticks it.
 */
package com.xk72.charles.gui;

import java.awt.CheckboxMenuItem;
import java.beans.*;

final class ThrottlingStateListener implements PropertyChangeListener {
	private final CheckboxMenuItem item;

	ThrottlingStateListener(CheckboxMenuItem item) {
		this.item = item;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent e) {
		item.setState(Boolean.TRUE.equals(e.getNewValue()));
	}
}
