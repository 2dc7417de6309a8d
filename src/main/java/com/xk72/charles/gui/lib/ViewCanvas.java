package com.xk72.charles.gui.lib;

import java.awt.*;

public final class ViewCanvas {
	private ViewCanvas() {
	}

	/**
	 * An image from a class-path resource.
	 */
	public static Image loadIconImage(String path) {
		// getImage loads lazily, so the image may not be ready when returned.
		return Toolkit.getDefaultToolkit().getImage(ViewCanvas.class.getResource(path));
	}
}
