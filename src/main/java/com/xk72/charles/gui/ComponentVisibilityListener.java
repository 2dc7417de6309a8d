/*
 * Keeps a menu item in step with a window's visibility by handing both shows and hides to
 * WindowVisibilityListener.update. The cast means it must be added to a Frame.
 */
package com.xk72.charles.gui;

import java.awt.*;
import java.awt.event.*;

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
