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

	public ProxyIntegrationTest() throws Exception {
	}

	void quit() throws Exception {
		ProxySettingsHelper.revertProxySettings();
		Thread.sleep(200);
		ctx.getProxyManager().activate();
	}

	String cycle(String os, ProxyConfiguration.IntegrationConfiguration c, String... queries) throws Exception {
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
	public void windowsProxyThroughReg() throws Exception {
		String k = "reg|query|HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings|/v|Proxy";
		run(k.replace("query", "add") + "Enable|/t|REG_DWORD|/d|0", k.replace("query", "delete") + "Server");
		String s = cycle("Windows 10", conf.getWindowsConfiguration(), k + "Enable", k + "Server", k + "Override");
		assertTrue(s, s.contains("0x1") && s.contains(" http=" + proxy + ";https=" + proxy + "\n") && s.contains(" localhost;127.0.0.1;<local>"));
	}

	@Test
	public void macProxyThroughNetworksetup() throws Exception {
		run("networksetup|-setwebproxy|Wi-Fi|10.0.0.1|3128");
		String s = cycle("Mac OS X", conf.getMacOSXConfiguration(), "networksetup|-getwebproxy|Wi-Fi", "networksetup|-getwebproxy|USB 10/100 LAN", "networksetup|-getproxybypassdomains|Wi-Fi");
		assertEquals(2, s.split("Enabled: Yes\nServer: " + proxy.replace(":", "\nPort: "), -1).length - 1);
		assertTrue(s.endsWith("localhost\n127.0.0.1\n"));
	}

	JMenuItem item(int menu, String text) throws Exception {
		for (Component c : CharlesFrame.getFrame().getJMenuBar().getMenu(menu).getMenuComponents()) {
			if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
				return (JMenuItem) c;
			}
		}
		return null;
	}

	@Test
	public void firefoxProxyFromMenuTabStartupTrayAndQuit() throws Exception {
		String old = "user_pref(\"a\", 1);\n", home = System.getProperty("user.home");
		File ff = new File(TestApp.dir, ".mozilla/firefox");
		new File(ff, "p").mkdirs();
		Files.writeString(new File(ff, "profiles.ini").toPath(), "[Profile0]\nIsRelative=1\nPath=p\n");
		Path js = new File(ff, "p/user.js").toPath();
		Files.writeString(js, old);
		System.setProperty("user.home", TestApp.dir.getPath());
		JMenuItem item = item(2, "Mozilla Firefox Proxy");
		PopupMenu popup = SystemTray.getSystemTray().getTrayIcons()[0].getPopupMenu();
		CheckboxMenuItem tray = (CheckboxMenuItem) popup.getItem(popup.getItemCount() - 5);
		TestApp.clickLater("OK");
		SwingUtilities.invokeAndWait(item::doClick);
		assertTrue(Files.readString(js).startsWith(old) && Files.readString(js).contains("http_port\", " + proxy.substring(10) + ")") && tray.getState());
		ProxySettingsPanel settings = new ProxySettingsPanel();
		assertTrue(settings.firefox.proxyEnabled.isSelected());
		settings.firefox.proxyEnabled.setSelected(false);
		settings.firefox.save();
		assertFalse(item.isSelected() || tray.getState() || !old.equals(Files.readString(js)));
		conf.getMozillaFirefoxConfiguration().setEnableAtStartup(true);
		ProxySettingsHelper.applyAtStartup();
		conf.getMozillaFirefoxConfiguration().setEnableAtStartup(false);
		assertTrue(item.isSelected() && tray.getState());
		quit();
		assertEquals(old, Files.readString(js));
		TestApp.clickLater("OK");
		tray.setState(true);
		tray.dispatchEvent(new ItemEvent(tray, ItemEvent.ITEM_STATE_CHANGED, tray, ItemEvent.SELECTED));
		assertTrue(item.isSelected());
		SwingUtilities.invokeAndWait(item::doClick);
		System.setProperty("user.home", home);
		assertEquals(old, Files.readString(js));
		SwingUtilities.invokeAndWait(item(4, "Install Mozilla Firefox Add-on")::doClick);
		Thread.sleep(500);
		assertTrue(Files.readString(Path.of("/tmp/proxy-stubs/xdg-open")).endsWith("example/firefox/\n"));
	}
}
