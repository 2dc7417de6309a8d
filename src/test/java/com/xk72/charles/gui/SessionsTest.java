/*
 * Covers the session window life cycle and how recording state is mirrored between the Proxy menu
 * and the tray icon. The first test creates a session, switches windows through the Window menu
 * and opens the tree's popup. It then clears and closes the session and restarts recording. The
 * second test toggles recording from both places and rebuilds the tray icon.
 */
package com.xk72.charles.gui;

import static org.junit.Assert.*;

import com.xk72.charles.*;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.model.Transaction;

import java.awt.*;
import java.awt.event.MouseEvent;

import javax.swing.*;

import org.junit.Test;

public class SessionsTest {
	@Test
	public void newSessionIsListedSelectedClearedAndClosed() throws Exception {
		CharlesContext context = TestApp.start();
		CharlesFrame frame = CharlesFrame.getFrame();
		JMenu window = frame.getJMenuBar().getMenu(3);
		SwingUtilities.invokeAndWait(() -> frame.newSessionAction.actionPerformed(null));
		SessionFrame second = (SessionFrame) frame.getSelectedFrame();
		// The new session is listed first in the Window menu and becomes the recording session.
		assertEquals(second.getTitle(), window.getItem(0).getText());
		assertSame(second.getSession(), context.getProxyManager().getRecordingSession());
		window.getItem(1).doClick();
		assertNotSame(second, frame.getSelectedFrame());
		window.getItem(0).doClick();
		assertSame(second, frame.getSelectedFrame());

		Transaction t = new Transaction();
		t.setHost("example.com");
		second.getSession().addTransaction(t);
		JTree tree = (JTree) TestApp.find(second, JTree.class);
		SwingUtilities.invokeAndWait(() -> {
			tree.setSelectionRow(0);
			// A button-3 press at (5,5) with the popup-trigger flag set opens the context menu.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
		});
		// The open popup is the first element of the current menu selection path.
		JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		assertEquals("Expand All", ((JMenuItem) popup.getComponent(0)).getText());
		assertEquals("Collapse All", ((JMenuItem) popup.getComponent(1)).getText());
		SwingUtilities.invokeAndWait(() -> popup.setVisible(false));

		frame.getActionSwitchboard().clearSessionAction.actionPerformed(null);
		assertTrue(second.getSession().getTransactions().isEmpty());
		SwingUtilities.invokeAndWait(() -> frame.getActionSwitchboard().closeAction.actionPerformed(null));
		// After close, one internal frame and one Window item remain and nothing records; the
		// first Proxy item then records into the selected session.
		assertEquals(1, frame.desktop.getAllFrames().size());
		assertEquals(1, window.getItemCount());
		assertNull(context.getProxyManager().getRecordingSession());
		SwingUtilities.invokeAndWait(frame.getJMenuBar().getMenu(2).getItem(0)::doClick);
		assertSame(((SessionFrame) frame.getSelectedFrame()).getSession(), context.getProxyManager().getRecordingSession());
	}

	@Test
	public void recordingFollowsMenuAndTray() throws Exception {
		CharlesContext context = TestApp.start();
		JMenuItem item = CharlesFrame.getFrame().getJMenuBar().getMenu(2).getItem(0);
		TrayIcon icon = SystemTray.getSystemTray().getTrayIcons()[0];
		CheckboxMenuItem recording = (CheckboxMenuItem) icon.getPopupMenu().getItem(2);
		Image image = icon.getImage();
		assertEquals("Stop Recording", item.getText());
		SwingUtilities.invokeAndWait(item::doClick);
		assertNull(context.getProxyManager().getRecordingSession());
		assertEquals("Start Recording", item.getText());
		assertFalse(recording.getState());
		assertNotSame(image, icon.getImage());
		// State 1 is ItemEvent.SELECTED, so the tray checkbox switches recording back on.
		recording.dispatchEvent(new java.awt.event.ItemEvent(recording, java.awt.event.ItemEvent.ITEM_STATE_CHANGED, recording, 1));
		assertNotNull(context.getProxyManager().getRecordingSession());
		assertEquals("Stop Recording", item.getText());
		CharlesFrame frame = CharlesFrame.getFrame();
		// A rebuilt tray icon must show its recording checkbox ticked.
		SwingUtilities.invokeAndWait(() -> { TrayIcons.removeTrayIcon(frame); TrayIcons.addTrayIcon(frame); });
		assertTrue(((CheckboxMenuItem) SystemTray.getSystemTray().getTrayIcons()[0].getPopupMenu().getItem(2)).getState());
	}
}
