/*
 * Panel for the hosts and domains that the browser or OS proxy settings should route around the
 * proxy, edited as free text in a text area. The constructor fills the area from the stored list
 * using StringLists.join. preSave splits the text into entries, trims each to a bare host and
 * rejects characters other than letters, digits, '.', '*' and '-'. If any entry was trimmed, it
 * rewrites the area, warns and returns false. save stores the split text and re-applies system and
 * browser proxies through refreshProxies.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.lib.PanelFactory;
import com.xk72.charles.lib.StringLists;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

class ProxySettingsPanel$OptionsPanel extends SettingsPanel {
   private final JTextArea bypassDomains;
   final ProxySettingsPanel outer;

   public ProxySettingsPanel$OptionsPanel(ProxySettingsPanel panel) {
      super(CharlesContext.getInstance().getBundle().getString("settings.proxy.options.name"));
      this.outer = panel;
      this.bypassDomains = new JTextArea(3, 20);
      this.setHelp(CharlesContext.getInstance().getBundle().getString("settings.proxy.options.help"));
      ProxyConfiguration config = this.ctx.getConfiguration().getProxyConfiguration();
      this.loadBypassDomains(config);
      this.setLayout(PanelFactory.layout());
      JPanel bypassPanel = new JPanel(PanelFactory.layout());
      bypassPanel.setBorder(PanelFactory.titledBorder("Bypass Proxies"));
      bypassPanel.add(new JLabel("Configure the browser or OS proxy settings to bypass Charles for the following Hosts & Domains:"));
      bypassPanel.add(this.bypassDomains);
      this.add(bypassPanel);
   }

   private void loadBypassDomains(ProxyConfiguration config) {
      this.bypassDomains.setText(StringLists.join(config.getBypassDomains()));
   }

   @Override
   public boolean preSave() throws SettingsException {
      // If split returns null, no entry checks run and only the superclass check decides the
      // result.
      List bypassDomains = StringLists.split(this.bypassDomains.getText());
      boolean proceed = true;
      if(bypassDomains != null) {
         boolean edited = false;

         // Strip any protocol, port or path from each entry, leaving only the host or domain
         for(int i = 0; i < bypassDomains.size(); ++i) {
            String original = (String)bypassDomains.get(i);
            String sub = original;
            int idx = original.indexOf("://");
            if(idx != -1) {
               sub = sub.substring(idx + 3);
            }

            idx = sub.indexOf(':');
            if(idx != -1) {
               sub = sub.substring(0, idx);
            }

            idx = sub.indexOf('/');
            if(idx != -1) {
               sub = sub.substring(0, idx);
            }

            // Characters are checked on the trimmed value, but the error quotes the original
            // entry, so the user sees exactly what they typed.
            for(int j = 0; j < sub.length(); ++j) {
               char ch = sub.charAt(j);
               if(!Character.isLetter(ch) && !Character.isDigit(ch) && ch != '.' && ch != '*' && ch != '-') {
                  throw new SettingsException("Invalid domain value \'" + original + "\'.");
               }
            }

            // An entry that changed and became empty is rejected instead of being stored as a
            // blank host; for example ":80" is cut at index 0 to "".
            if(!sub.equals(original)) {
               if(sub.length() == 0) {
                  throw new SettingsException("Invalid domain value \'" + original + "\'.");
               }

               bypassDomains.set(i, sub);
               edited = true;
            }
         }

         if(edited) {
            ExtendedJOptionPane.showMessage(this, "One or more of the bypass values you supplied included unnecessary information such as a protocol or port number.  Charles has automatically corrected these values.", this.getTitle() + " Warning", JOptionPane.WARNING_MESSAGE);
            this.bypassDomains.setText(StringLists.join(bypassDomains));
            // Returning false stops this save so the user can review the corrected text; a second
            // attempt passes this step because no entry changes again.
            proceed = false;
         }
      }

      // The superclass preSave runs only after this panel's own checks pass.
      if(proceed && super.preSave()) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Applies the same trimming, checking and rewrite as preSave and returns the result without
    * calling the superclass check.
    */
   private boolean validateDomains() throws SettingsException {
      List bypassDomains = StringLists.split(this.bypassDomains.getText());
      boolean proceed = true;
      if(bypassDomains != null) {
         boolean edited = false;

         for(int i = 0; i < bypassDomains.size(); ++i) {
            String original = (String)bypassDomains.get(i);
            String sub = original;
            int idx = original.indexOf("://");
            if(idx != -1) {
               sub = sub.substring(idx + 3);
            }

            idx = sub.indexOf(':');
            if(idx != -1) {
               sub = sub.substring(0, idx);
            }

            idx = sub.indexOf('/');
            if(idx != -1) {
               sub = sub.substring(0, idx);
            }

            for(int j = 0; j < sub.length(); ++j) {
               char ch = sub.charAt(j);
               if(!Character.isLetter(ch) && !Character.isDigit(ch) && ch != '.' && ch != '*' && ch != '-') {
                  throw new SettingsException("Invalid domain value \'" + original + "\'.");
               }
            }

            if(!sub.equals(original)) {
               if(sub.length() == 0) {
                  throw new SettingsException("Invalid domain value \'" + original + "\'.");
               }

               bypassDomains.set(i, sub);
               edited = true;
            }
         }

         if(edited) {
            ExtendedJOptionPane.showMessage(this, "One or more of the bypass values you supplied included unnecessary information such as a protocol or port number.  Charles has automatically corrected these values.", this.getTitle() + " Warning", JOptionPane.WARNING_MESSAGE);
            this.bypassDomains.setText(StringLists.join(bypassDomains));
            proceed = false;
         }
      }

      return proceed;
   }

   @Override
   public boolean save() {
      ProxyConfiguration conf = this.ctx.getConfiguration().getProxyConfiguration();
      // The list is taken from the area's text, which preSave rewrites whenever it trims an entry.
      conf.setBypassDomains(StringLists.split(this.bypassDomains.getText()));
      // The result is whether the proxy is running, as reported by refreshProxies.
      return ProxySettingsPanel.refreshProxies();
   }
}
