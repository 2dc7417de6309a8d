package com.xk72.charles;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.Main;
import com.xk72.util.XMLSerialization;

import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Starts the program once for all tests, as Main does, on a free port in a scratch folder.
 */
public final class TestApp {
	public static File dir;

	public static synchronized CharlesContext start() throws Exception {
		if (CharlesContext.getInstance() == null) {
			dir = Files.createTempDirectory("proxytest").toFile();
			File config = new File(dir, "charles.config");
			System.setProperty("charles.config", config.getPath());
			System.setProperty("charles.data", new File(dir, "data").getPath());
			CharlesConfiguration configuration = new CharlesConfiguration();
			configuration.init();
			try (ServerSocket s = new ServerSocket(0)) {
				configuration.getProxyConfiguration().setPort(s.getLocalPort());
			}
			XMLSerialization.write(config, configuration);
			Main.main(new String[0]);
			SwingUtilities.invokeAndWait(() -> { });
			SwingUtilities.invokeAndWait(() -> { });
		}
		return CharlesContext.getInstance();
	}

	public static CharlesFrame frame() throws Exception {
		return CharlesFrame.getFrame();
	}

	/**
	 * Presses, from another thread, the button with this text in the newest window that shows one.
	 */
	public static void clickLater(final String text) {
		Thread t = new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				Window[] windows = Window.getWindows();
				for (int j = windows.length - 1; j >= 0; j--) {
					AbstractButton b = windows[j].isShowing() ? find(windows[j], text) : null;
					if (b != null) {
						SwingUtilities.invokeLater(b::doClick);
						return;
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	public static AbstractButton find(java.awt.Container c, String text) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()) && child.isShowing()) {
				return (AbstractButton) child;
			}
			if (child instanceof java.awt.Container) {
				AbstractButton b = find((java.awt.Container) child, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	public static java.awt.Component find(java.awt.Container c, Class<?> type) {
		for (java.awt.Component child : c.getComponents()) {
			java.awt.Component found = type.isInstance(child) ? child : child instanceof java.awt.Container ? find((java.awt.Container) child, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
