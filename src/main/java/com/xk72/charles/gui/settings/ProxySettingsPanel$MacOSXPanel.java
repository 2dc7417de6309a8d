/*
 * Integration panel for the macOS system proxy, with its label and help text taken from the
 * resource bundle. Its active box starts from the live macOS proxy state on macOS and is false
 * elsewhere. Saving stores the settings, then on macOS either applies the system proxy or reverts
 * it. It returns true in every case, including off macOS.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxySettingsHelper;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.gui.transaction.viewers.protobuf.MacProxySupport;

class ProxySettingsPanel$MacOSXPanel extends ProxySettingsPanel$AbstractIntegrationPanel {
   final ProxySettingsPanel outer;

   public ProxySettingsPanel$MacOSXPanel(ProxySettingsPanel panel) {
      super(panel, CharlesContext.getInstance().getBundle().getString("settings.proxy.macosx.name"));
      this.outer = panel;
      this.setHelp(this.ctx.getBundle().getString("settings.proxy.macosx.help"));
      this.init(this.ctx.getConfiguration().getProxyConfiguration().getMacOSXConfiguration(), MacProxySupport.isMacOSX()?MacProxySupport.getInstance().isActive():false);
   }

   @Override
   public boolean save() {
      ProxyConfiguration config = this.ctx.getConfiguration().getProxyConfiguration();
      boolean active = this.save(config.getMacOSXConfiguration());
      if(MacProxySupport.isMacOSX()) {
         if(active) {
            ProxySettingsHelper.enableMacProxy();
         } else {
            MacProxySupport.getInstance().revert();
         }
      }

      return true;
   }
}
