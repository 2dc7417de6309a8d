/*
 * Sets the proxies form up for plain HTTP: it clears SOCKS and selects HTTP in the Windows, macOS
 * and Firefox integration panels. It then passes the event on to the settings panel's own handler.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.*;

/**
 * Quick configuration: SOCKS off, and every integration uses the HTTP proxy.
 */
final class HttpModeListener implements ActionListener {
   private final ProxySettingsPanel$ProxiesPanel proxies;
   private final ProxySettingsPanel panel;

   HttpModeListener(ProxySettingsPanel$ProxiesPanel proxies, ProxySettingsPanel panel) {
      this.proxies = proxies;
      this.panel = panel;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      proxies.enableSOCKSProxy.setSelected(false);
      ProxySettingsPanel$ProxiesPanel.selectHttp(panel.windows);
      ProxySettingsPanel$ProxiesPanel.selectHttp(panel.macOSX);
      ProxySettingsPanel$ProxiesPanel.selectHttp(panel.firefox);
      // Forwarded last, so the panel acts on the new selections.
      panel.actionPerformed(e);
   }
}
