/*
 * Coordinates the proxy settings pages. It creates the proxies panel, the options panel and the
 * per-platform integration panels, and getPanels returns the set for the current platform,
 * checking Windows before macOS. It is the item and action listener for checkboxes inside those
 * panels, and every event re-runs updateForm on the proxies panel and each integration panel so
 * their enabled states stay consistent. refreshProxies is the shared last save step that
 * re-applies the Windows, macOS and browser proxy settings.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxySettingsHelper;
import com.xk72.charles.gui.transaction.viewers.protobuf.MacProxySupport;
import com.xk72.charles.win32.WindowsPlatform;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public final class ProxySettingsPanel implements ActionListener, ItemListener {
  final ProxySettingsPanel$ProxiesPanel proxies = new ProxySettingsPanel$ProxiesPanel(this);
  private final ProxySettingsPanel$OptionsPanel options = new ProxySettingsPanel$OptionsPanel(this);
  final ProxySettingsPanel$WindowsPanel windows = new ProxySettingsPanel$WindowsPanel(this);
  final ProxySettingsPanel$MacOSXPanel macOSX = new ProxySettingsPanel$MacOSXPanel(this);
  final ProxySettingsPanel$MozillaFirefoxPanel firefox = new ProxySettingsPanel$MozillaFirefoxPanel(this);

  public ProxySettingsPanel() {
    // updateAll runs after all field initializers, so every panel exists when the panels read each
    // other's widgets.
    updateAll();
  }

  public final SettingsPanel[] getPanels() {
    if (WindowsPlatform.isWindows())
      return new SettingsPanel[]{proxies, options, windows, firefox};

    if (MacProxySupport.isMacOSX())
      return new SettingsPanel[]{proxies, options, macOSX, firefox};

    return new SettingsPanel[]{proxies, options, firefox};
  }

  private void updateAll() {
    proxies.updateForm();
    // The windows and macOSX panels are updated on every platform, not only where getPanels shows
    // them.
    windows.updateForm();
    macOSX.updateForm();
    firefox.updateForm();
  }

  @Override
  public final void itemStateChanged(ItemEvent event) {
    updateAll();
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    updateAll();
  }

  // Re-applies the system and browser proxy settings while the proxy is running on a known port.
  protected static boolean refreshProxies() {
    boolean active = CharlesContext.getInstance().getProxyManager().isActive();
    if (active) {
      int httpPort = CharlesContext.getInstance().getProxyManager().getHttpPort();
      int socksPort = CharlesContext.getInstance().getProxyManager().getSocksPort();
      // The helpers run when at least one listener has a port. If both ports are -1, the helpers
      // are skipped but true is still returned, because the proxy is active.
      if (httpPort != -1 || socksPort != -1) {
        ProxySettingsHelper.enableWindowsProxy();
        ProxySettingsHelper.enableMacProxy();
        ProxySettingsHelper.enableFirefoxProxy(false);
      }
    }
    return active;
  }

}
