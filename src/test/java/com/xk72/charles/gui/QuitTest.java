package com.xk72.charles.gui;

import static org.junit.Assert.*;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.TestApp;
import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.gui.lib.FileChoosers;
import com.xk72.util.XMLSerialization;

import java.awt.Rectangle;
import java.io.File;
import java.security.Permission;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class QuitTest {
	@Test
	public void quitClosesFramesAndSavesWindowAndFolder() throws Exception {
		CharlesContext context = TestApp.start();
		CharlesFrame frame = CharlesFrame.getFrame();
		SwingUtilities.invokeAndWait(() -> {
			frame.setBounds(10, 20, 700, 500);
			FileChoosers.chooser("t").setCurrentDirectory(TestApp.dir);
		});
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			SwingUtilities.invokeAndWait(() -> frame.quitAction.actionPerformed(null));
			fail("no exit");
		} catch (java.lang.reflect.InvocationTargetException e) {
			assertEquals("exit 0", e.getCause().getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(frame.desktop.getAllFrames().isEmpty());
		assertFalse(context.getProxyManager().isActive());
		CharlesConfiguration saved = (CharlesConfiguration) XMLSerialization.read(new File(System.getProperty("charles.config")));
		assertEquals(new Rectangle(10, 20, 700, 500), saved.getStartupConfiguration().getMainWindow());
		assertEquals(TestApp.dir.getPath(), saved.getStartupConfiguration().getCurrentDirectory());
		assertFalse(TrayIcons.isTrayIconShown());
	}
}
