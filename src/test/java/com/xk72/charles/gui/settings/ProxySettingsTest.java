/*
 * Opens the proxy settings dialog from the main frame and exercises its validation, quick-mode
 * buttons and save path end to end. It rejects bad port and bandwidth input, checks that the mode
 * buttons update the Firefox tab, and reduces a bypass URL to its host. It then confirms that the
 * saved port and bypass list reach the configuration and the running proxy.
 */
package com.xk72.charles.gui.settings;

import static org.junit.Assert.*;

import com.xk72.charles.*;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.gui.CharlesFrame;

import java.awt.Window;
import java.net.*;

import javax.swing.*;

import org.junit.Test;

public class ProxySettingsTest {
	@Test
	public void formChecksQuickConfigurationsAndSave() throws Exception {
		CharlesContext context = TestApp.start();
		CharlesFrame frame = CharlesFrame.getFrame();
		// invokeLater keeps the test thread free; the loop polls every 50 ms until the newest
		// window is a showing SettingsDialog.
		SwingUtilities.invokeLater(() -> frame.proxySettingsAction.actionPerformed(null));
		Window dialog;
		do {
			Thread.sleep(50);
			dialog = Window.getWindows()[Window.getWindows().length - 1];
		} while (!(dialog instanceof SettingsDialog && dialog.isShowing()));
		JTabbedPane tabs = (JTabbedPane) TestApp.find(dialog, JTabbedPane.class);
		assertEquals("Proxies Options Mozilla Firefox", tabs.getTitleAt(0) + " " + tabs.getTitleAt(1) + " " + tabs.getTitleAt(2));
		ProxySettingsPanel$ProxiesPanel proxies = (ProxySettingsPanel$ProxiesPanel) TestApp.find(dialog, ProxySettingsPanel$ProxiesPanel.class);
		ProxySettingsPanel panel = proxies.outer;
		// A non-numeric port must make preSave throw; fail() is reached only if it does not.
		proxies.httpProxyPort.setText("80a");
		try {
			proxies.preSave();
			fail();
		} catch (SettingsException expected) {
		}
		EngineSettings.ThrottlePanel throttle = new EngineSettings.ThrottlePanel();
		// A negative bandwidth must be rejected with a message naming the field.
		throttle.bandwidth.setText("-5");
		try {
			throttle.preSave();
			fail();
		} catch (SettingsException expected) {
			assertTrue(expected.getMessage().contains("Bandwidth"));
		}

		// SOCKS mode turns on SOCKS with transparent HTTP proxying and switches the Firefox tab
		// from HTTP to SOCKS.
		TestApp.find(proxies, "SOCKS Proxy Mode").doClick();
		assertTrue(proxies.enableSOCKSProxy.isSelected() && proxies.socksTransparentHTTPProxying.isSelected());
		assertTrue(panel.firefox.useSOCKSProxy.isSelected() && !panel.firefox.useHTTPProxy.isSelected());
		TestApp.find(proxies, "HTTP Proxy Mode").doClick();
		assertFalse(proxies.enableSOCKSProxy.isSelected() || !panel.firefox.useHTTPProxy.isSelected());
		TestApp.find(proxies, "Restore Defaults").doClick();
		// Restore Defaults resets the port to 8888.
		assertEquals("8888", proxies.httpProxyPort.getText());

		JTextArea bypass = (JTextArea) TestApp.find(panel.getPanels()[1], JTextArea.class);
		bypass.setText("http://example.com:8080/x");
		int port;
		// Binding port 0 picks a free port; the socket is closed so the proxy can bind that port
		// after the save.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		proxies.httpProxyPort.setText("" + port);
		TestApp.clickLater("OK");
		// The first OK leaves the dialog open with the bypass URL reduced to its host,
		// example.com; the second OK closes it.
		SwingUtilities.invokeAndWait(TestApp.find(dialog, "OK")::doClick);
		assertEquals("example.com", bypass.getText());
		SwingUtilities.invokeAndWait(TestApp.find(dialog, "OK")::doClick);
		assertFalse(dialog.isShowing());
		ProxyConfiguration conf = context.getConfiguration().getProxyConfiguration();
		assertEquals(port, conf.getPort());
		assertEquals("[example.com]", conf.getBypassDomains().toString());
		// The connection confirms the proxy is listening, and its port is now the one chosen
		// above.
		new Socket("127.0.0.1", context.getProxyManager().getHttpPort()).close();
		assertEquals(port, context.getProxyManager().getHttpPort());
	}
}
