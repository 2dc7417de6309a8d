package com.xk72.charles.gui.settings;

import static org.junit.Assert.*;

import com.xk72.charles.*;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.transaction.viewers.protobuf.MacProxySupport;
import com.xk72.charles.nativesupport.Command;
import com.xk72.charles.win32.WindowsPlatform;

import java.awt.*;
import java.awt.event.ItemEvent;
import java.io.File;
import java.nio.file.*;
import java.util.ArrayList;

import javax.swing.*;

import org.junit.Test;

public class ProxyIntegrationTest {
	CharlesContext ctx = TestApp.start();
	ProxyConfiguration conf = ctx.getConfiguration().getProxyConfiguration();
	String proxy = "127.0.0.1:" + ctx.getProxyManager().getHttpPort();
	Path js;

	public ProxyIntegrationTest() throws Exception {
	}

	void quit() {
		ProxySettingsHelper.revertProxySettings();
		ctx.getProxyManager().activate();
	}

	String cycle(String os, ProxyConfiguration.IntegrationConfiguration c, String... queries) {
		String before = run(queries), os0 = System.getProperty("os.name");
		ArrayList<Object> heard = new ArrayList<>();
		WindowsPlatform.addListener(heard::add);
		MacProxySupport.getInstance().addListener(heard::add);
		System.setProperty("os.name", os);
		c.setEnableAtStartup(true);
		ProxySettingsHelper.applyAtStartup();
		String during = run(queries);
		quit();
		c.setEnableAtStartup(false);
		System.setProperty("os.name", os0);
		assertEquals(before, run(queries));
		assertEquals(2, heard.size());
		return during;
	}

	static String run(String... commands) {
		String s = "";
		for (String c : commands) {
			s += Command.run(c.split("\\|"));
		}
		return s;
	}

	@Test
	public void windowsProxyThroughReg() {
		String k = "reg|query|HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings|/v|Proxy";
		run(k.replace("query", "add") + "Enable|/t|REG_DWORD|/d|0", k.replace("query", "delete") + "Server");
		String s = cycle("Windows 10", conf.getWindowsConfiguration(), k + "Enable", k + "Server", k + "Override");
		assertTrue(s, s.contains("0x1") && s.contains(" http=" + proxy + ";https=" + proxy + "\n") && s.contains(" localhost;127.0.0.1;<local>"));
	}

	@Test
	public void macProxyThroughNetworksetup() {
		String n = "networksetup|-", w = "|Wi-Fi", u = "|USB 10/100 LAN";
		run(n + "setwebproxy" + w + "|10.0.0.1|80", n + "setwebproxy" + u + "|10.0.0.2|80");
		String s = cycle("Mac OS X", conf.getMacOSXConfiguration(), n + "getwebproxy" + w, n + "getwebproxy" + u, n + "getproxybypassdomains" + u);
		assertEquals(3, s.split("Yes\nServer: " + proxy.replace(":", "\nPort: ")).length);
		assertTrue(s.endsWith("localhost\n127.0.0.1\n"));
	}

	JMenuItem item(int m, String text) throws Exception {
		for (Component c : CharlesFrame.getFrame().getJMenuBar().getMenu(m).getMenuComponents()) {
			if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
				return (JMenuItem) c;
			}
		}
		return null;
	}

	@Test
	public void firefoxProxyFromMenuTabStartupTrayAndQuit() throws Exception {
		String old = "user_pref(\"a\", 1);\n", home = System.getProperty("user.home");
		File ff = new File(TestApp.dir, ".mozilla/firefox/p");
		ff.mkdirs();
		Files.writeString(new File(ff, "../profiles.ini").toPath(), "[Profile0]\nPath=p\n");
		js = new File(ff, "user.js").toPath();
		Files.writeString(js, old);
		System.setProperty("user.home", TestApp.dir.getPath());
		JMenuItem item = item(2, "Mozilla Firefox Proxy");
		PopupMenu p = SystemTray.getSystemTray().getTrayIcons()[0].getPopupMenu();
		CheckboxMenuItem tray = (CheckboxMenuItem) p.getItem(p.getItemCount() - 5);
		TestApp.clickLater("OK");
		SwingUtilities.invokeAndWait(item::doClick);
		assertTrue(js().startsWith(old) && js().contains("http_port\", " + proxy.substring(10) + ")") && tray.getState());
		ProxySettingsPanel$MozillaFirefoxPanel tab = new ProxySettingsPanel().firefox;
		assertTrue(tab.proxyEnabled.isSelected());
		tab.proxyEnabled.setSelected(false);
		tab.save();
		assertFalse(item.isSelected() || tray.getState() || !old.equals(js()));
		conf.getMozillaFirefoxConfiguration().setEnableAtStartup(true);
		ProxySettingsHelper.applyAtStartup();
		conf.getMozillaFirefoxConfiguration().setEnableAtStartup(false);
		assertTrue(item.isSelected() && tray.getState());
		quit();
		assertEquals(old, js());
		TestApp.clickLater("OK");
		tray.setState(true);
		tray.dispatchEvent(new ItemEvent(tray, ItemEvent.ITEM_STATE_CHANGED, tray, 1));
		assertTrue(item.isSelected());
		SwingUtilities.invokeAndWait(item::doClick);
		System.setProperty("user.home", home);
		assertEquals(old, js());
		SwingUtilities.invokeAndWait(item(4, "Install Mozilla Firefox Add-on")::doClick);
		Thread.sleep(500);
		js = Path.of("/tmp/proxy-stubs/xdg-open");
		assertTrue(js().endsWith("example/firefox/\n"));
	}

	String js() throws Exception {
		return Files.readString(js);
	}
}
