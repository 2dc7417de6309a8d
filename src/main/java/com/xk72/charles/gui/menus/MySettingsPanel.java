/*
 * Panel for exporting the root certificate and its private key. It shows an explanatory message
 * and a password field for protecting the export.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.lib.PanelFactory;
import com.xk72.charles.gui.settings.SettingsPanel;

import javax.swing.JPasswordField;

final class MySettingsPanel extends SettingsPanel
{
  /**
   * Package-private so other code in this package can read the entered password after the panel is
   * used.
   */
  final JPasswordField passwordField;
  final ExportSSLCACertificateAction action;
  
  MySettingsPanel(ExportSSLCACertificateAction action)
  {
    super("Export Certificate and Key");
    
    this.action = action;
    
    setLayout(PanelFactory.createLayout());
    
    add(PanelFactory.createMessage("Export the Charles Root Certificate and Private Key for importing into other Charles installations, so you can share the root certificate.\n\nPlease enter a password to protect the exported certificate and key."));
    
    passwordField = new JPasswordField();
    
    add(passwordField);
  }

  /**
   * Always returns true and stores nothing; the password stays in the field for the caller to
   * read.
   */
  public final boolean save()
  {
    return true;
  }
}
