/*
 * Resets the proxies form to the values of a new ProxyConfiguration: the transparent, SOCKS and
 * dynamic-port choices, both ports and the SOCKS transparent HTTP options. It then passes the
 * event to the settings panel's handler.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.lib.StringLists;

import java.awt.event.*;

/**
 * Quick configuration: puts the proxies form back to the configuration's defaults.
 */
final class RestoreDefaultsListener implements ActionListener {
   private final ProxySettingsPanel$ProxiesPanel proxies;
   private final ProxySettingsPanel panel;

   RestoreDefaultsListener(ProxySettingsPanel$ProxiesPanel proxies, ProxySettingsPanel panel) {
      this.proxies = proxies;
      this.panel = panel;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      // Only the form changes here; the stored configuration is written when the dialog saves.
      ProxyConfiguration defaults = new ProxyConfiguration();
      proxies.transparentProxy.setSelected(defaults.isTransparentProxy());
      proxies.enableSOCKSProxy.setSelected(defaults.isEnableSOCKSProxy());
      proxies.dynamicHTTPPort.setSelected(defaults.isDynamicHTTPPort());
      proxies.dynamicSOCKSPort.setSelected(defaults.isDynamicSOCKSPort());
      proxies.httpProxyPort.setText("" + defaults.getPort());
      proxies.socksProxyPort.setText("" + defaults.getSOCKSPort());
      proxies.socksTransparentHTTPProxying.setSelected(defaults.isEnableSOCKSTransparentHTTPProxying());
      proxies.defaultSocksTransparentHTTPProxyPorts.setSelected(defaults.isDefaultSOCKSTransparentHTTPProxyPorts());
      // Ports show comma-separated, so a list of 80 and 8080 reads "80, 8080".
      proxies.socksTransparentHTTPProxyPorts.setText(StringLists.join(defaults.getSocksTransparentHTTPProxyPorts(), ", "));
      panel.actionPerformed(e);
   }
}
