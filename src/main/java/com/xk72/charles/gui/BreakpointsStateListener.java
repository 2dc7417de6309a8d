/*
 * Mirrors a boolean property change onto a checkbox menu item; a null or non-Boolean new value
 * unchecks it.
 */
package com.xk72.charles.gui;

import java.awt.CheckboxMenuItem;
import java.beans.*;

final class BreakpointsStateListener implements PropertyChangeListener {
	private final CheckboxMenuItem item;

	BreakpointsStateListener(CheckboxMenuItem item) {
		this.item = item;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent e) {
		item.setState(Boolean.TRUE.equals(e.getNewValue()));
	}
}
