/*
 * The Windows tab of the proxy settings, filled from the stored Windows configuration and whether
 * the system proxy is currently on. On save it stores the form and then, only where the Windows
 * platform is available, turns the system proxy on or puts back the earlier settings.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.*;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.win32.WindowsPlatform;

class ProxySettingsPanel$WindowsPanel extends ProxySettingsPanel$AbstractIntegrationPanel {
   final ProxySettingsPanel outer;

   public ProxySettingsPanel$WindowsPanel(ProxySettingsPanel panel) {
      super(panel, CharlesContext.getInstance().getBundle().getString("settings.proxy.windows.name"));
      this.outer = panel;
      this.setHelp(this.ctx.getBundle().getString("settings.proxy.windows.help"));
      this.init(this.ctx.getConfiguration().getProxyConfiguration().getWindowsConfiguration(), WindowsPlatform.isProxyEnabled());
   }

   @Override
   public boolean save() {
      ProxyConfiguration config = this.ctx.getConfiguration().getProxyConfiguration();
      boolean active = this.save(config.getWindowsConfiguration());
      // When the platform is unavailable, the form is still stored but system settings are not
      // touched.
      if(WindowsPlatform.isAvailable()) {
         if(active) {
            ProxySettingsHelper.enableWindowsProxy();
         } else if(WindowsPlatform.isProxySet()) {
            // Runs only if settings had been set, so nothing is restored that was never changed.
            WindowsPlatform.restoreProxySettings();
         }
      }

      return true;
   }
}
