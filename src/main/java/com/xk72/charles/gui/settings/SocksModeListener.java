/*
 * Sets the proxies form up for SOCKS: it turns on SOCKS and HTTP proxying over SOCKS, and selects
 * SOCKS in the Windows, macOS and Firefox integration panels. It then passes the event on to the
 * settings panel's own handler.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.*;

/**
 * Quick configuration: SOCKS with HTTP proxying over it, and every integration uses SOCKS.
 */
final class SocksModeListener implements ActionListener {
   private final ProxySettingsPanel$ProxiesPanel proxies;
   private final ProxySettingsPanel panel;

   SocksModeListener(ProxySettingsPanel$ProxiesPanel proxies, ProxySettingsPanel panel) {
      this.proxies = proxies;
      this.panel = panel;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      proxies.enableSOCKSProxy.setSelected(true);
      proxies.socksTransparentHTTPProxying.setSelected(true);
      ProxySettingsPanel$ProxiesPanel.selectSocks(panel.windows);
      ProxySettingsPanel$ProxiesPanel.selectSocks(panel.macOSX);
      ProxySettingsPanel$ProxiesPanel.selectSocks(panel.firefox);
      // Forwarded last, so the panel acts on the new selections.
      panel.actionPerformed(e);
   }
}
