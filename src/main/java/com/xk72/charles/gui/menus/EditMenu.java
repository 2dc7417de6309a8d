/*
 * Builds the Edit menu. When TransferHandler loads, cut, copy and paste come from its shared
 * actions wrapped in PermanentFocusAction; otherwise they come from DefaultEditorKit. Select All
 * is looked up by name in a DefaultEditorKit. Find, compose and preferences come from the frame
 * and its action switchboard.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.transaction.viewers.protobuf.MacProxySupport;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.text.DefaultEditorKit;

public class EditMenu extends JMenu
{
  /**
   * Probes for TransferHandler by loading it by name. Any Throwable counts as unavailable,
   * including linkage errors, and the menu then falls back to DefaultEditorKit actions.
   */
  private static boolean isTransferHandlerAvailable()
  {
    try
    {
      Class.forName("javax.swing.TransferHandler");
      return true;
    } catch (Throwable throwable)
    {
      return false;
    }
  }

  public EditMenu(String title, CharlesFrame frame)
  {
    super(title);

    // Checked once, so the three clipboard items always use the same mechanism.
    boolean useTransferHandler = isTransferHandlerAvailable();

    Action action;
    JMenuItem item;

    {
      if (useTransferHandler)
        action = new PermanentFocusAction(TransferHandler.getCutAction());
      else
        action = new DefaultEditorKit.CutAction();

      // The label is set on the action itself and replaces any name it carried, so the menu item
      // shows Cut.
      action.putValue(Action.NAME, "Cut");
      item = add(action);
      item.setMnemonic('u');
      // getMenuShortcutKeyMask returns the platform's menu shortcut modifier (Command on macOS,
      // Control elsewhere), so one line serves both.
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }

    {
      if (useTransferHandler)
        action = new PermanentFocusAction(TransferHandler.getCopyAction());
      else
        action = new DefaultEditorKit.CopyAction();

      action.putValue(Action.NAME, "Copy");
      item = add(action);
      item.setMnemonic('c');
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }

    {
      if (useTransferHandler)
        action = new PermanentFocusAction(TransferHandler.getPasteAction());
      else
        action = new DefaultEditorKit.PasteAction();

      action.putValue(Action.NAME, "Paste");
      item = add(action);
      item.setMnemonic('p');
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }

    {
      action = findEditorAction("select-all");
      item = add(action);
      // Here the text is set on the item rather than on the action, so the editor kit's action
      // keeps its name select-all.
      item.setText("Select All");
      item.setMnemonic('s');
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }

    addSeparator();

    {
      JMenuItem menuItem = add(frame.getActionSwitchboard().findAction);
      menuItem.setMnemonic('f');
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }

    {
      JMenuItem menuItem = add(frame.getActionSwitchboard().findNextAction);
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }

    {
      JMenuItem menuItem = add(frame.getActionSwitchboard().findPreviousAction);
      // Find Previous reuses G and adds Shift to tell it apart from Find Next.
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | ActionEvent.SHIFT_MASK));
    }

    {
      JMenuItem menuItem = add(frame.getActionSwitchboard().composeAction);
      menuItem.setMnemonic('m');
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }

    // Preferences and its separator are added only when the Mac check is false.
    if (!MacProxySupport.isMac())
    {
      addSeparator();

      JMenuItem menuItem = add(frame.preferencesAction);
      menuItem.setMnemonic('p');
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }
  }

  /**
   * Creates a fresh DefaultEditorKit and returns the first action whose NAME equals the given
   * string, or null if none matches.
   */
  private static Action findEditorAction(String name)
  {
    DefaultEditorKit editorKit = new DefaultEditorKit();

    for (Action action : editorKit.getActions())
    {
      if (action.getValue(Action.NAME).equals(name))
        return action;
    }

    return null;
  }
}
