/*
 * Checks that the quit action exits with status 0 after closing every internal frame, stopping the
 * proxy, removing the tray icon and saving the main window bounds and chooser folder.
 */
package com.xk72.charles;

import static org.junit.Assert.*;

import com.xk72.charles.gui.*;
import com.xk72.charles.config.StartupConfiguration;
import com.xk72.charles.gui.lib.FileChoosers;

import java.awt.Rectangle;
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
		// The security manager turns System.exit into a SecurityException carrying the status, so
		// the JVM keeps running and invokeAndWait hands it back wrapped in
		// InvocationTargetException.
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
		}
		// Restores normal exit handling before the assertions.
		System.setSecurityManager(null);
		assertTrue(frame.desktop.getAllFrames().isEmpty());
		assertFalse(context.getProxyManager().isActive() || TrayIcons.isTrayIconShown());
		StartupConfiguration saved = ConfigurationManager.loadConfig().getStartupConfiguration();
		assertEquals(new Rectangle(10, 20, 700, 500), saved.getMainWindow());
		assertEquals(TestApp.dir.getPath(), saved.getCurrentDirectory());
	}
}
