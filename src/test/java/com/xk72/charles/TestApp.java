/*
 * Keeps one running application for all tests in the JVM: the first start() fills the shared dir,
 * writes the configuration and runs Main, and later calls return the same context. The other
 * methods find and press components by walking Swing container trees.
 */
package com.xk72.charles;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.gui.Main;
import com.xk72.util.XMLSerialization;

import java.awt.*;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.swing.*;

/**
 * Starts the program once a test JVM, as Main does, on a free port in a scratch folder.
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
			// Binding port 0 lets the system pick a free port, which is recorded and released
			// before the app starts.
			try (ServerSocket s = new ServerSocket(0)) {
				configuration.getProxyConfiguration().setPort(s.getLocalPort());
			}
			XMLSerialization.write(config, configuration);
			Main.main(new String[0]);
			// Each empty task returns only after event-thread work queued before it has run.
			SwingUtilities.invokeAndWait(() -> { });
			SwingUtilities.invokeAndWait(() -> { });
		}
		return CharlesContext.getInstance();
	}

	/**
	 * Presses, from another thread, the button with this text in the newest window that opens after this call.
	 */
	public static void clickLater(String text) {
		// Windows open now are excluded, so only ones opened later are searched.
		java.util.List<Window> old = java.util.Arrays.asList(Window.getWindows());
		new Thread(() -> {
			// Polls up to 200 times, 50 ms apart, about ten seconds, scanning from the end of the
			// window array.
			for (int i = 0; i < 200; i++) {
				Window[] windows = Window.getWindows();
				for (int j = windows.length - 1; j >= 0; j--) {
					AbstractButton b = windows[j].isShowing() && !old.contains(windows[j]) ? find(windows[j], text) : null;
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
		}).start();
	}

	public static AbstractButton find(Container c, String text) {
		return (AbstractButton) find(c, AbstractButton.class, text);
	}

	public static Component find(Container c, Class<?> type) {
		return find(c, type, null);
	}

	static Component find(Container c, Class<?> type, String text) {
		for (Component child : c.getComponents()) {
			// When text is given, the child must also be showing and is cast to AbstractButton to
			// read its text; otherwise containers are searched depth first.
			Component found = type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()) && child.isShowing()) ? child
					: child instanceof Container ? find((Container) child, type, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
