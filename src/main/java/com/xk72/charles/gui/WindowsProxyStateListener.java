/*
 * On any change, sets the tray box from WindowsPlatform.isProxyEnabled and ignores the event's
 * values.
 */
package com.xk72.charles.gui;

import com.xk72.charles.win32.WindowsPlatform;

import java.awt.CheckboxMenuItem;
import java.beans.*;

final class WindowsProxyStateListener implements PropertyChangeListener {
	private final CheckboxMenuItem item;

	WindowsProxyStateListener(CheckboxMenuItem item) {
		this.item = item;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent e) {
		item.setState(WindowsPlatform.isProxyEnabled());
	}
}
