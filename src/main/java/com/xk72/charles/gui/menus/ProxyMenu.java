/*
 * Builds the Proxy menu and keeps its toggles in step with the state they control. For recording,
 * throttling, breakpoints and the system proxy items, one listener acts on user clicks and
 * another, registered on the subsystem, is handed the item so that state changes can reach it.
 * Tool entries come from the context's proxy tool list. The external proxy and remote control
 * items read their check mark straight from configuration.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.transaction.viewers.protobuf.MacProxySupport;
import com.xk72.charles.mozilla.MozillaProxySettings;
import com.xk72.charles.tools.breakpoints.IBreakpointsTool;
import com.xk72.charles.tools.gui.CharlesGUITool;
import com.xk72.charles.tools.gui.ToolCheckBoxMenuItem;
import com.xk72.charles.tools.lib.CharlesTool;
import com.xk72.charles.win32.WindowsPlatform;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

public class ProxyMenu extends JMenu
{
  public ProxyMenu(String title, final CharlesFrame frame)
  {
    super(title);
    
    JMenuItem menuItem;
    final CharlesContext charlesContext = CharlesContext.getInstance();
    
    menuItem = createStartRecordingItem(frame);
    // Shortcut plus R triggers this item, which createStartRecordingItem builds disabled.
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    add(menuItem);

    menuItem = new JMenuItem("Start Throttling");
    menuItem.setMnemonic('t');
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    add(menuItem);
    // Clicks go to the throttling action listener. The listener on the proxy manager's throttling
    // property gets this same item, so throttling changes from any source can update it.
    menuItem.addActionListener(new ThrottlingActionListener(this, charlesContext));
    charlesContext.getProxyManager().addPropertyChangeListener("throttling", new ThrottlingPropertyListener(this, menuItem));

    final IBreakpointsTool breakpointsTool = charlesContext.getTool(IBreakpointsTool.class);
    
    final JCheckBoxMenuItem breakpointsMenuItem = new JCheckBoxMenuItem();
    // The initial check state and label both depend on whether the breakpoints tool is active at
    // build time. The tool listener added below is handed the item for later changes.
    breakpointsMenuItem.setSelected(breakpointsTool.isActive());
    breakpointsMenuItem.setText(breakpointsTool.isActive() ? "Disable Breakpoints" : "Enable Breakpoints");
    breakpointsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    breakpointsMenuItem.addItemListener(new BreakpointsItemListener(this, breakpointsTool));
    add(breakpointsMenuItem);
    breakpointsTool.addToolListener(new BreakpointsToolListener(this, breakpointsMenuItem));

    addSeparator();

    add(frame.recordingSettingsAction);
    
    menuItem = add(new AbstractAction("Throttle Settings…")
    {
      public void actionPerformed(ActionEvent event)
      {
        frame.showThrottleSettings();
      }
    });
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | ActionEvent.SHIFT_MASK));

    // Walks the proxy tools in list order. A null entry becomes a separator, a breakpoints tool
    // becomes a plain action item followed by a separator, and a GUI tool becomes a checkbox item;
    // any other tool adds nothing.
    Iterator iterator = charlesContext.getProxyTools().iterator();
    while (iterator.hasNext())
    {
      CharlesTool tool = (CharlesTool) iterator.next();

      // A null entry marks a separator between tool groups
      if (tool == null)
      {
        addSeparator();
        continue;
      }
      
      if (tool instanceof IBreakpointsTool)
      {
        menuItem = new JMenuItem(((IBreakpointsTool) tool).getAction());
        menuItem.setAccelerator(((IBreakpointsTool) tool).getAccelerator());
        add(menuItem);
        addSeparator();
      } else if (tool instanceof CharlesGUITool)
      {
        menuItem = new ToolCheckBoxMenuItem((CharlesGUITool) tool, true);
        add(menuItem);
      }
    }
    
    addSeparator();

    if (WindowsPlatform.isSupported())
    {
      final JCheckBoxMenuItem windowsProxyItem = new JCheckBoxMenuItem("Windows Proxy");
      windowsProxyItem.setSelected(WindowsPlatform.isProxyEnabled());
      windowsProxyItem.setMnemonic('w');
      windowsProxyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | ActionEvent.SHIFT_MASK));
      WindowsProxyItemListener windowsItemListener = new WindowsProxyItemListener(this);
      windowsProxyItem.addItemListener(windowsItemListener);
      // The item listener is also passed to the change listener, so code reacting to platform
      // proxy changes can reach the listener that handles clicks.
      WindowsPlatform.addProxyListener(new WindowsProxyChangeListener(this, windowsProxyItem, windowsItemListener));
      add(windowsProxyItem);
    }

    if (MacProxySupport.isMac())
    {
      final JCheckBoxMenuItem macProxyItem = new JCheckBoxMenuItem("Mac OS X Proxy");
      macProxyItem.setSelected(MacProxySupport.getProxySettings().isProxyEnabled());
      macProxyItem.setMnemonic('m');
      // Uses the same Shift+P shortcut as the Windows item; each of the two is added only when its
      // own platform check passes.
      macProxyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | ActionEvent.SHIFT_MASK));
      MacProxyItemListener macItemListener = new MacProxyItemListener(this);
      macProxyItem.addItemListener(macItemListener);
      MacProxySupport.getProxySettings().addProxyListener(new MacProxyChangeListener(this, macProxyItem, macItemListener));
      add(macProxyItem);
    }

    // Added on every platform, unlike the two system proxy items above it.
    final JCheckBoxMenuItem mozillaProxyItem = new JCheckBoxMenuItem("Mozilla Firefox Proxy");
    mozillaProxyItem.setSelected(MozillaProxySettings.isProxyEnabled());
    mozillaProxyItem.setMnemonic('f');
    mozillaProxyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | ActionEvent.SHIFT_MASK));
    MozillaProxyItemListener mozillaItemListener = new MozillaProxyItemListener(this);
    mozillaProxyItem.addItemListener(mozillaItemListener);
    MozillaProxySettings.addProxyListener(new MozillaProxyChangeListener(this, mozillaProxyItem, mozillaItemListener));
    add(mozillaProxyItem);
    
    addSeparator();

    add(frame.proxySettingsAction);
    
    add(frame.sslSettingsAction);

    add(frame.accessControlSettingsAction);

    JCheckBoxMenuItem checkBoxMenuItem = new JCheckBoxMenuItem(frame.externalProxySettingsAction);
    // The model overrides isSelected to query the external proxy configuration on every call, so
    // the check mark follows configuration without a listener. Calling setSelected on this model
    // does not change what isSelected returns.
    checkBoxMenuItem.setModel(new JToggleButton.ToggleButtonModel()
    {
      public boolean isSelected()
      {
        return charlesContext.getConfiguration().getExternalProxyConfiguration().isEnabled();
      }
    });
    add(checkBoxMenuItem);

    checkBoxMenuItem = new JCheckBoxMenuItem(frame.remoteControlSettingsAction);
    // Same pattern as above: the remote control check mark is read from configuration on each
    // call.
    checkBoxMenuItem.setModel(new JToggleButton.ToggleButtonModel()
    {
      public boolean isSelected()
      {
        return charlesContext.getConfiguration().getRemoteControlConfiguration().isEnabled();
      }
    });
    add(checkBoxMenuItem);
  }

  /**
   * Shared helper that reports through the context that a required proxy server is not active.
   */
  public static void showProxyError()
  {
    CharlesContext.getInstance().error("One or more of the required proxy servers are not currently active. Please check the Proxy Settings.");
  }
  
  /**
   * Builds the Start Recording item disabled. The frame property listener and the proxy manager
   * listener are handed the item so they can change it later, and the action listener handles
   * clicks.
   */
  private JMenuItem createStartRecordingItem(final CharlesFrame frame)
  {
    final JMenuItem startRecordingItem = new JMenuItem("Start Recording");
    startRecordingItem.setEnabled(false);
    startRecordingItem.addActionListener(new RecordingActionListener(this, frame));
    frame.addPropertyChangeListener(new RecordingPropertyListener(this, startRecordingItem));
    CharlesContext.getInstance().getProxyManager().addListener(new RecordingProxyListener(this, startRecordingItem, frame));
    return startRecordingItem;
  }
}
