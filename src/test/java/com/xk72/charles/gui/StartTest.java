/*
 * Checks startup state and two GUI behaviours: Edit menu items acting on the focused text field,
 * and the context's prompt methods showing dialogs and returning the chosen option index.
 */
package com.xk72.charles.gui;

import static org.junit.Assert.*;

import com.xk72.charles.*;
import com.xk72.charles.gui.session.SessionFrame;

import javax.swing.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void startsWithMenusTrayProxyAndRecordingSession() throws Exception {
		CharlesContext context = TestApp.start();
		CharlesFrame frame = CharlesFrame.getFrame();
		String menus = "";
		for (int i = 0; i < 5; i++) {
			menus += frame.getJMenuBar().getMenu(i).getText() + " ";
		}
		assertEquals("File Edit Proxy Window Help ", menus);
		assertEquals(context.getConfiguration().getProxyConfiguration().getPort(), context.getProxyManager().getHttpPort());
		assertTrue(TrayIcons.isTrayIconShown() && java.awt.SystemTray.isSupported());
		assertSame(((SessionFrame) frame.getSelectedFrame()).getSession(), context.getProxyManager().getRecordingSession());
	}

	@Test
	public void editMenuActsOnFocusedField() throws Exception {
		TestApp.start();
		CharlesFrame frame = CharlesFrame.getFrame();
		JTextField field = new JTextField("hello");
		SwingUtilities.invokeAndWait(() -> {
			frame.getContentPane().add(field, java.awt.BorderLayout.NORTH);
			frame.validate();
			frame.toFront();
			field.requestFocus();
		});
		// Focus arrives asynchronously, so this waits up to five seconds.
		for (int i = 0; i < 100 && !field.isFocusOwner(); i++) {
			Thread.sleep(50);
		}
		JMenu edit = frame.getJMenuBar().getMenu(1);
		// The asserted texts need item 3 to select all, 1 to copy and 2 to paste at the end; then
		// 3 and 0 remove the whole text.
		SwingUtilities.invokeAndWait(() -> {
			edit.getItem(3).doClick();
			edit.getItem(1).doClick();
			field.setCaretPosition(5);
			edit.getItem(2).doClick();
		});
		assertEquals("hellohello", field.getText());
		SwingUtilities.invokeAndWait(() -> {
			edit.getItem(3).doClick();
			edit.getItem(0).doClick();
		});
		assertEquals("", field.getText());
	}

	@Test
	public void promptsShowOnEventThreadAndReturnChoice() throws Exception {
		CharlesContext context = TestApp.start();
		TestApp.clickLater("Ignore");
		// clickLater is armed before this blocking call, so Ignore, the third option, is pressed
		// and 2 is returned.
		assertEquals(2, context.options("T", "M", "H", JOptionPane.INFORMATION_MESSAGE, new String[] { "Download", "Not Yet", "Ignore" }, "Download"));
		TestApp.clickLater("OK");
		context.error("E");
		TestApp.clickLater("OK");
		context.info("I", "T");
	}
}
