/*
 * Drives each proxy integration through enable-at-startup and revert against the host's real
 * settings, reading the resulting state back with command-line queries. cycle records the query
 * output, registers listeners on the Windows, Mac and Mozilla helpers, fakes os.name, applies the
 * settings, queries again, reverts, and restores os.name. Each test supplies the platform name,
 * its configuration, a regex for the applied output and the queries to run. The Firefox test also
 * toggles the setting through the menu, the tray and the settings tab.
 */
package com.xk72.charles.gui.settings;

import static org.junit.Assert.*;

import com.xk72.charles.*;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.transaction.viewers.protobuf.MacProxySupport;
import com.xk72.charles.mozilla.MozillaProxySettings;
import com.xk72.charles.nativesupport.Command;
import com.xk72.charles.win32.WindowsPlatform;

import java.awt.*;
import java.nio.file.*;

import org.junit.Test;

public class ProxyIntegrationTest {
	CharlesContext ctx = TestApp.start();
	ProxyConfiguration conf = ctx.getConfiguration().getProxyConfiguration();
	String proxy = "127.0.0.1:" + ctx.getProxyManager().getHttpPort();

	public ProxyIntegrationTest() throws Exception {
	}

	void cycle(String os, ProxyConfiguration.IntegrationConfiguration c, String during, String... queries) {
		String before = run(queries);
		var heard = new java.util.ArrayList<Object>();
		WindowsPlatform.addListener(heard::add);
		MacProxySupport.getInstance().addListener(heard::add);
		MozillaProxySettings.addListener(heard::add);
		// setProperty returns the previous value, so os now holds the real os.name, which is put
		// back after the revert.
		os = System.setProperty("os.name", os);
		c.setEnableAtStartup(true);
		ProxySettingsHelper.applyAtStartup();
		// The regex must consume the whole output while the settings are applied, leaving the
		// empty string asserted below.
		during = run(queries).replaceAll(during, "");
		ProxySettingsHelper.revertProxySettings();
		ctx.getProxyManager().activate();
		c.setEnableAtStartup(false);
		System.setProperty("os.name", os);
		// Both sides are string concatenations, so this holds when the queries print what they
		// printed before the cycle and the listeners heard 2 events.
		assertEquals(before + 2, run(queries) + heard.size());
		assertEquals("", during);
	}

	static String run(String... commands) {
		String s = "";
		// Each command is split on '|' into arguments, because arguments such as the registry key
		// path and the network service names contain spaces.
		for (String c : commands) {
			s += Command.run(c.split("\\|"));
		}
		return s;
	}

	@Test
	public void windowsProxy() {
		// Appending Enable, Server and Override to k yields the value names ProxyEnable,
		// ProxyServer and ProxyOverride.
		String k = "reg|query|HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings|/v|Proxy";
		cycle("Windows 10", conf.getWindowsConfiguration(), "(?s).*0x1.* http=" + proxy + ";https=" + proxy + "\n.* localhost;127.0.0.1;<local>.*", k + "Enable", k + "Server", k + "Override");
	}

	@Test
	public void macProxy() {
		String n = "networksetup|-", w = "|Wi-Fi", u = "|USB 10/100 LAN";
		run(n + "setwebproxy" + w + "|10.0.0.1|80", n + "setwebproxy" + u + "|10.0.0.2|80");
		String p = "Yes\nServer: " + proxy.replace(":", "\nPort: ");
		cycle("Mac OS X", conf.getMacOSXConfiguration(), "(?s).*" + p + ".*" + p + ".*\nlocalhost\n127.0.0.1\n", n + "getwebproxy" + w, n + "getwebproxy" + u, n + "getproxybypassdomains" + u);
	}

	@Test
	public void firefoxProxy() throws Exception {
		Path ff = Files.createDirectories(TestApp.dir.toPath().resolve(".mozilla/firefox/p")), js = ff.resolve("user.js");
		Files.writeString(ff.resolveSibling("profiles.ini"), "[Profile0]\nPath=p\n");
		Files.writeString(js, "//a\n");
		System.setProperty("user.home", TestApp.dir.getPath());
		cycle("Linux", conf.getMozillaFirefoxConfiguration(), "(?s)//a\n\n.*http_port\", " + proxy.substring(10) + "\\).*", "cat|" + js);
		// The menu item and the tray checkbox are found by position from the end of their menus,
		// so reordering those menus moves the target.
		var m = CharlesFrame.getFrame().getJMenuBar().getMenu(2);
		var item = m.getItem(m.getItemCount() - 7);
		var p = SystemTray.getSystemTray().getTrayIcons()[0].getPopupMenu();
		var tray = (CheckboxMenuItem) p.getItem(p.getItemCount() - 5);
		TestApp.clickLater("OK");
		EventQueue.invokeAndWait(item::doClick);
		var tab = new ProxySettingsPanel().firefox;
		// After the menu click, both the tray checkbox and the tab show the proxy enabled; saving
		// the unchecked tab must clear both and restore user.js.
		assertTrue(tray.getState() && tab.proxyEnabled.isSelected());
		tab.proxyEnabled.setSelected(false);
		tab.save();
		assertFalse(item.isSelected() || tray.getState());
		assertEquals("//a\n", Files.readString(js));
	}
}
