/*
 * Builds the File menu from actions owned elsewhere. New session, clear, close, save, save as,
 * export and quit come from the frame or its action switchboard, while open and import come from
 * the context's file manager. Separators group the items, and most items get a mnemonic and a
 * shortcut-modifier accelerator.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.FileManagerImpl;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.transaction.viewers.protobuf.MacProxySupport;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class FileMenu extends JMenu
{
	public FileMenu(String title, CharlesFrame frame)
	{
		super(title);

		JMenuItem menuItem;

		menuItem = add(frame.newSessionAction);
		menuItem.setMnemonic('n');
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

		// The cast needs the context's file manager to be a FileManagerImpl, because the open and
		// import actions are read from that type; any other type throws ClassCastException here.
		FileManagerImpl fileManager = (FileManagerImpl) CharlesContext.getInstance().getFileManager();

		menuItem = add(fileManager.openAction);
		menuItem.setMnemonic('o');
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

		addSeparator();

		menuItem = add(frame.getActionSwitchboard().clearSessionAction);
		menuItem.setMnemonic('c');
		// Clear Session uses Backspace with the platform shortcut modifier.
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

		menuItem = add(frame.getActionSwitchboard().closeAction);
		menuItem.setMnemonic('l');
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

		addSeparator();

		menuItem = add(frame.getActionSwitchboard().saveAction);
		menuItem.setMnemonic('s');
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

		menuItem = add(frame.getActionSwitchboard().saveAsAction);
		menuItem.setMnemonic('a');
		// Save As shares S with Save and adds Shift to tell them apart.
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | ActionEvent.SHIFT_MASK));

		addSeparator();

		// Import and Export get mnemonics but no accelerators.
		menuItem = add(fileManager.importAction);
		menuItem.setMnemonic('i');
		
		menuItem = add(frame.getActionSwitchboard().exportAction);
		menuItem.setMnemonic('x');

		// Quit and its separator are added only when the Mac check is false.
		if (!MacProxySupport.isMac())
		{
			addSeparator();

			menuItem = add(frame.quitAction);
			menuItem.setMnemonic('q');
			menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}
	}
}
