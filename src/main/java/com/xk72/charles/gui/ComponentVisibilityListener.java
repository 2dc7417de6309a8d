package com.xk72.charles.gui;

import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class ComponentVisibilityListener extends ComponentAdapter {
	private final MenuItem item;

	ComponentVisibilityListener(MenuItem item) {
		this.item = item;
	}

	@Override
	public final void componentShown(ComponentEvent e) {
		WindowVisibilityListener.update(item, (Frame) e.getComponent());
	}

	@Override
	public final void componentHidden(ComponentEvent e) {
		WindowVisibilityListener.update(item, (Frame) e.getComponent());
	}
}
