/*
 * The Firefox tab of the proxy settings, filled from the stored Firefox configuration and whether
 * Firefox's proxy is currently on. On save it stores the form, then turns Firefox's proxy on, or
 * puts back Firefox's earlier settings if they had been changed.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.*;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.mozilla.MozillaProxySettings;

class ProxySettingsPanel$MozillaFirefoxPanel extends ProxySettingsPanel$AbstractIntegrationPanel {
   final ProxySettingsPanel outer;

   public ProxySettingsPanel$MozillaFirefoxPanel(ProxySettingsPanel panel) {
      super(panel, CharlesContext.getInstance().getBundle().getString("settings.proxy.firefox.name"));
      this.outer = panel;
      this.setHelp(this.ctx.getBundle().getString("settings.proxy.firefox.help"));
      this.init(this.ctx.getConfiguration().getProxyConfiguration().getMozillaFirefoxConfiguration(), MozillaProxySettings.isProxyEnabled());
   }

   @Override
   public boolean save() {
      ProxyConfiguration config = this.ctx.getConfiguration().getProxyConfiguration();
      // The result of storing the form decides between enabling and restoring.
      boolean active = this.save(config.getMozillaFirefoxConfiguration());
      if(active) {
         ProxySettingsHelper.enableFirefoxProxy(false);
      } else if(MozillaProxySettings.isProxySet()) {
         MozillaProxySettings.restoreProxySettings();
      }

      return true;
   }
}
