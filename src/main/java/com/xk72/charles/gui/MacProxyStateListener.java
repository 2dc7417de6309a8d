/*
 * Ignores the event's values and re-reads MacProxySupport on every change. The tray check box then
 * shows whether the system proxy is enabled right now.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.transaction.viewers.protobuf.MacProxySupport;

import java.awt.CheckboxMenuItem;
import java.beans.*;

final class MacProxyStateListener implements PropertyChangeListener {
	private final CheckboxMenuItem item;

	MacProxyStateListener(CheckboxMenuItem item) {
		this.item = item;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent e) {
		item.setState(MacProxySupport.getInstance().isProxyEnabled());
	}
}
