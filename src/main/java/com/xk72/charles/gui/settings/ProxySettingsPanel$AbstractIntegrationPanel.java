/*
 * Base panel for one OS or browser proxy integration, with four checkboxes: whether the
 * integration is on, whether it goes through the HTTP or SOCKS proxy, and whether it turns on at
 * startup. A subclass calls init once with its stored settings and live active state. configure
 * copies those values into the boxes, and save writes them back and returns the enabled box's
 * state. The owner calls updateForm, which reads the proxies panel's SOCKS checkbox, so SOCKS can
 * be chosen here only while SOCKS is enabled there.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.gui.lib.PanelFactory;

import javax.swing.JCheckBox;

abstract class ProxySettingsPanel$AbstractIntegrationPanel extends SettingsPanel {
   protected JCheckBox proxyEnabled;
   protected JCheckBox useHTTPProxy;
   protected JCheckBox useSOCKSProxy;
   protected JCheckBox enableProxyAtStartup;
   final ProxySettingsPanel outer;

   public ProxySettingsPanel$AbstractIntegrationPanel(ProxySettingsPanel panel, String name) {
      super(name);
      this.outer = panel;
      this.proxyEnabled = new JCheckBox("Enable " + name + " proxy");
      this.useHTTPProxy = new JCheckBox("Use HTTP proxy");
      this.useSOCKSProxy = new JCheckBox("Use SOCKS proxy");
      this.enableProxyAtStartup = new JCheckBox("Enable " + name + " proxy at startup");
   }

   protected void init(ProxyConfiguration.IntegrationConfiguration conf, boolean active) {
      this.configure(conf, active);
      // Only the enable box is registered, and toggling it makes the owner refresh every panel's
      // enabled states.
      this.proxyEnabled.addItemListener(this.outer);
      this.setLayout(PanelFactory.layout());
      this.add(this.proxyEnabled);
      this.add(this.useHTTPProxy, "gap i");
      this.add(this.useSOCKSProxy, "gap i");
      this.add(this.enableProxyAtStartup);
   }

   protected void configure(ProxyConfiguration.IntegrationConfiguration conf, boolean active) {
      this.proxyEnabled.setSelected(active);
      this.useHTTPProxy.setSelected(conf.isUseHTTP());
      this.useSOCKSProxy.setSelected(conf.isUseSOCKS());
      this.enableProxyAtStartup.setSelected(conf.isEnableAtStartup());
   }

   protected boolean save(ProxyConfiguration.IntegrationConfiguration conf) {
      conf.setUseHTTP(this.useHTTPProxy.isSelected());
      conf.setUseSOCKS(this.useSOCKSProxy.isSelected());
      boolean socksAvail = this.outer.proxies.enableSOCKSProxy.isSelected();
      // If SOCKS is off in the proxies panel, a saved SOCKS choice becomes HTTP, so the
      // integration is never stored pointing at a SOCKS listener that is disabled.
      if(!socksAvail && conf.isUseSOCKS()) {
         conf.setUseSOCKS(false);
         conf.setUseHTTP(true);
      }

      conf.setEnableAtStartup(this.enableProxyAtStartup.isSelected());
      return this.proxyEnabled.isSelected();
   }

   public void updateForm() {
      this.useHTTPProxy.setEnabled(this.proxyEnabled.isSelected());
      this.useSOCKSProxy.setEnabled(this.proxyEnabled.isSelected() && this.outer.proxies.enableSOCKSProxy.isSelected());
   }
}
