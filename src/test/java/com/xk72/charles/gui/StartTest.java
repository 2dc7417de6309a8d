package com.xk72.charles.gui;

import static org.junit.Assert.*;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.TestApp;
import com.xk72.charles.gui.session.SessionFrame;

import java.awt.SystemTray;

import javax.swing.JMenuBar;

import org.junit.Test;

public class StartTest {
	@Test
	public void startsWithMenusTrayProxyAndRecordingSession() throws Exception {
		CharlesContext context = TestApp.start();
		CharlesFrame frame = CharlesFrame.getFrame();
		JMenuBar bar = frame.getJMenuBar();
		String menus = "";
		for (int i = 0; i < bar.getMenuCount(); i++) {
			menus += bar.getMenu(i).getText() + " ";
		}
		assertEquals("File Edit Proxy Window Help ", menus);
		assertEquals(context.getConfiguration().getProxyConfiguration().getPort(), context.getProxyManager().getHttpPort());
		assertEquals(SystemTray.isSupported(), TrayIcons.isTrayIconShown());
		SessionFrame first = (SessionFrame) frame.getSelectedFrame();
		assertSame(first.getSession(), context.getProxyManager().getRecordingSession());
	}
}
