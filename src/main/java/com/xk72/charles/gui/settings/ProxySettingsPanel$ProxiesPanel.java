/*
 * Panel for the proxy listeners themselves: the HTTP port, the optional SOCKS listener and its
 * port, the dynamic-port choices, transparent HTTP proxying and the ports proxied over SOCKS. It
 * also has three quick-configuration buttons whose listeners receive this panel and the owner. The
 * constructor loads the stored configuration into the widgets, then builds the HTTP, SOCKS and
 * quick-configuration groups. The owner listens to the SOCKS box, the SOCKS HTTP box and both
 * dynamic boxes, and calls updateForm to set which widgets are usable and to keep the port fields
 * in step with dynamic mode. preSave checks that the numbers parse, and save writes every widget
 * back and re-applies proxies.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.gui.lib.EnableAwareJLabel;
import com.xk72.charles.gui.lib.PanelFactory;
import com.xk72.charles.lib.StringLists;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class ProxySettingsPanel$ProxiesPanel extends SettingsPanel {
   final ProxySettingsPanel outer;
   /**
    * The integration panels read this box directly to decide whether SOCKS can be chosen in them.
    */
   final JCheckBox enableSOCKSProxy = new JCheckBox("Enable SOCKS proxy");
   final JCheckBox dynamicHTTPPort = new JCheckBox("Use a dynamic port");
   final JCheckBox dynamicSOCKSPort = new JCheckBox("Use a dynamic port");
   final JCheckBox socksTransparentHTTPProxying = new JCheckBox("Enable HTTP proxying over SOCKS");
   final JCheckBox defaultSocksTransparentHTTPProxyPorts = new JCheckBox("Include default HTTP ports (80, 443, 8080, 8443)");
   final JCheckBox transparentProxy = new JCheckBox("Enable transparent HTTP proxying");
   final JTextField httpProxyPort = new JTextField(4);
   final JTextField socksProxyPort = new JTextField(4);
   final JTextField socksTransparentHTTPProxyPorts = new JTextField(20);
   /**
    * True while the HTTP field holds the configured static port rather than a live dynamic one;
    * syncPort uses it to write the configured port back only once after dynamic mode is turned
    * off.
    */
   private boolean initedStaticHTTPPort;
   /**
    * Same flag for the SOCKS port field.
    */
   private boolean initedStaticSOCKSPort;

   public ProxySettingsPanel$ProxiesPanel(ProxySettingsPanel panel) {
      super(CharlesContext.getInstance().getBundle().getString("settings.proxy.proxies.name"));
      this.outer = panel;
      this.setHelp(CharlesContext.getInstance().getBundle().getString("settings.proxy.proxies.help"));
      // Loading happens before the owner is added as item listener, so the setSelected calls here
      // send no events to it while its other panels are still unset.
      this.loadConfiguration(this.ctx.getConfiguration().getProxyConfiguration());
      this.enableSOCKSProxy.addItemListener(panel);
      this.socksTransparentHTTPProxying.addItemListener(panel);
      JButton restoreDefaultsButton = new JButton("Restore Defaults");
      JButton httpModeButton = new JButton("HTTP Proxy Mode");
      JButton socksModeButton = new JButton("SOCKS Proxy Mode");
      restoreDefaultsButton.addActionListener(new RestoreDefaultsListener(this, panel));
      httpModeButton.addActionListener(new HttpModeListener(this, panel));
      socksModeButton.addActionListener(new SocksModeListener(this, panel));
      this.setLayout(PanelFactory.layout());
      JPanel httpPanel = new JPanel(PanelFactory.layout());
      httpPanel.setBorder(PanelFactory.titledBorder("HTTP Proxy"));
      // 'split 3' places the label, the port field and the dynamic-port box in one cell, in a row.
      httpPanel.add(new EnableAwareJLabel("Port:", this.httpProxyPort), "label, grow 0, split 3");
      httpPanel.add(this.httpProxyPort);
      httpPanel.add(this.dynamicHTTPPort, "grow 0");
      httpPanel.add(this.transparentProxy, "span");
      this.add(httpPanel);
      JPanel socksPanel = new JPanel(PanelFactory.layout());
      socksPanel.setBorder(PanelFactory.titledBorder("SOCKS Proxy"));
      socksPanel.add(this.enableSOCKSProxy);
      socksPanel.add(new EnableAwareJLabel("Port:", this.socksProxyPort), "label, grow 0, split 3");
      socksPanel.add(this.socksProxyPort);
      socksPanel.add(this.dynamicSOCKSPort, "grow 0");
      socksPanel.add(this.socksTransparentHTTPProxying);
      socksPanel.add(this.defaultSocksTransparentHTTPProxyPorts, "gap i");
      socksPanel.add(new EnableAwareJLabel("Ports:", this.socksTransparentHTTPProxyPorts), "gap i, label, grow 0, split 2");
      socksPanel.add(this.socksTransparentHTTPProxyPorts);
      this.add(socksPanel);
      // This group uses a plain MigLayout, and its 'split 3' puts the three buttons in a row in
      // one cell.
      JPanel quickConfigurationsPanel = new JPanel(new MigLayout());
      quickConfigurationsPanel.setBorder(PanelFactory.titledBorder("Quick Configurations"));
      quickConfigurationsPanel.add(restoreDefaultsButton, "grow 0, split 3");
      quickConfigurationsPanel.add(httpModeButton, "grow 0");
      quickConfigurationsPanel.add(socksModeButton, "grow 0");
      this.add(quickConfigurationsPanel);
   }

   private void loadConfiguration(ProxyConfiguration config) {
      this.transparentProxy.setSelected(config.isTransparentProxy());
      this.enableSOCKSProxy.setSelected(config.isEnableSOCKSProxy());
      // initPort also registers the owner as action listener on each dynamic box, so a second call
      // to loadConfiguration would register it twice.
      this.initedStaticHTTPPort = this.initPort(this.httpProxyPort, config.getPort(), this.ctx.getProxyManager().getHttpPort(), this.dynamicHTTPPort, config.isDynamicHTTPPort());
      this.initedStaticSOCKSPort = this.initPort(this.socksProxyPort, config.getSOCKSPort(), this.ctx.getProxyManager().getSocksPort(), this.dynamicSOCKSPort, config.isDynamicSOCKSPort());
      this.socksTransparentHTTPProxying.setSelected(config.isEnableSOCKSTransparentHTTPProxying());
      this.defaultSocksTransparentHTTPProxyPorts.setSelected(config.isDefaultSOCKSTransparentHTTPProxyPorts());
      this.socksTransparentHTTPProxyPorts.setText(StringLists.join(config.getSocksTransparentHTTPProxyPorts(), ", "));
   }

   /**
    * Static, so code holding no instance can switch an integration panel to HTTP only; nothing is
    * stored until that panel's save runs.
    */
   static void selectHttp(ProxySettingsPanel$AbstractIntegrationPanel aip) {
      aip.useHTTPProxy.setSelected(true);
      aip.useSOCKSProxy.setSelected(false);
   }

   /**
    * The SOCKS-only counterpart of selectHttp.
    */
   static void selectSocks(ProxySettingsPanel$AbstractIntegrationPanel aip) {
      aip.useHTTPProxy.setSelected(false);
      aip.useSOCKSProxy.setSelected(true);
   }

   public void updateForm() {
      // The HTTP field can be edited only for a static port. The SOCKS widgets also need the SOCKS
      // box checked, and the two transparent-port widgets further need SOCKS HTTP proxying.
      this.httpProxyPort.setEnabled(!this.dynamicHTTPPort.isSelected());
      this.dynamicSOCKSPort.setEnabled(this.enableSOCKSProxy.isSelected());
      this.socksProxyPort.setEnabled(this.enableSOCKSProxy.isSelected() && !this.dynamicSOCKSPort.isSelected());
      this.socksTransparentHTTPProxying.setEnabled(this.enableSOCKSProxy.isSelected());
      this.defaultSocksTransparentHTTPProxyPorts.setEnabled(this.enableSOCKSProxy.isSelected() && this.socksTransparentHTTPProxying.isSelected());
      this.socksTransparentHTTPProxyPorts.setEnabled(this.enableSOCKSProxy.isSelected() && this.socksTransparentHTTPProxying.isSelected());
      ProxyConfiguration conf = this.ctx.getConfiguration().getProxyConfiguration();
      // The proxy manager is read on every update, so in dynamic mode the field follows the port
      // the listener actually has.
      this.initedStaticHTTPPort = syncPort(this.httpProxyPort, conf.getPort(), this.ctx.getProxyManager().getHttpPort(), this.dynamicHTTPPort, this.initedStaticHTTPPort);
      this.initedStaticSOCKSPort = syncPort(this.socksProxyPort, conf.getSOCKSPort(), this.ctx.getProxyManager().getSocksPort(), this.dynamicSOCKSPort, this.initedStaticSOCKSPort);
   }

   // Returns whether the field now shows the configured static port.
   private boolean initPort(JTextField textField, int configPort, int activePort, JCheckBox check, boolean dynamic) {
      // The box reflects the stored dynamic flag before the field is filled.
      check.setSelected(dynamic);
      check.addActionListener(this.outer);
      // Example: in dynamic mode with an active port of 53012, the field shows 53012 and false is
      // returned. An active port of -1 leaves the field text unchanged.
      if(dynamic) {
         if(activePort != -1) {
            textField.setText("" + activePort);
         }

         return false;
      } else {
         textField.setText("" + configPort);
         return true;
      }
   }

   /**
    * Example: the dynamic box is unchecked while the field shows live port 53012 and the flag is
    * false, so the field gets the configured port (say 8888) and true is returned. Later calls
    * return true without touching the text, which keeps anything the user typed.
    */
   private static boolean syncPort(JTextField textField, int configPort, int activePort, JCheckBox check, boolean initedStaticPort) {
      if(check.isSelected()) {
         if(activePort != -1) {
            textField.setText("" + activePort);
         }

         return false;
      } else {
         if(!initedStaticPort) {
            textField.setText("" + configPort);
            return true;
         } else {
            return true;
         }
      }
   }

   @Override
   public boolean preSave() throws SettingsException {
      // The parsed values are discarded, because these calls only check the text before save
      // converts it.
      this.prefToInt("HTTP Proxy Port", this.httpProxyPort.getText());
      this.prefToInt("SOCKS Proxy Port", this.socksProxyPort.getText());

      try {
         // The transparent ports are parsed here only for validation. A NumberFormatException
         // becomes a SettingsException that names the field and appends the parser's message.
         StringLists.parseIntList(this.socksTransparentHTTPProxyPorts.getText());
         return true;
      } catch (NumberFormatException e) {
         throw new SettingsException("SOCKS Transparent HTTP proxying ports", "Please check the list of ports, one of them is invalid:\n" + e.getMessage());
      }
   }

   @Override
   public boolean save() {
      ProxyConfiguration conf = this.ctx.getConfiguration().getProxyConfiguration();
      conf.setTransparentProxy(this.transparentProxy.isSelected());
      conf.setEnableSOCKSProxy(this.enableSOCKSProxy.isSelected());
      conf.setDynamicHTTPPort(this.dynamicHTTPPort.isSelected());
      conf.setDynamicSOCKSPort(this.dynamicSOCKSPort.isSelected());
      // The ports are converted with prefToIntSafe, while preSave runs prefToInt on the same text.
      conf.setPort(this.prefToIntSafe(this.httpProxyPort.getText()));
      conf.setSOCKSPort(this.prefToIntSafe(this.socksProxyPort.getText()));
      conf.setEnableSOCKSTransparentHTTPProxying(this.socksTransparentHTTPProxying.isSelected());
      conf.setDefaultSOCKSTransparentHTTPProxyPorts(this.defaultSocksTransparentHTTPProxyPorts.isSelected());
      // This repeats the parse that preSave checked, now keeping the list.
      conf.setSocksTransparentHTTPProxyPorts(StringLists.parseIntList(this.socksTransparentHTTPProxyPorts.getText()));
      // The result is whether the proxy is running, as reported by refreshProxies.
      return ProxySettingsPanel.refreshProxies();
   }
}
