/*
 * Builds the Help menu, mostly from anonymous actions that delegate to the frame or to the context
 * singleton. It covers license entries, Java and local-address dialogs, an SSL Proxying submenu
 * for the root certificate, a browser add-on installer, update checks and the website link.
 * Platform checks decide which entries appear.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.LicenseManager;
import com.xk72.charles.gui.transaction.viewers.protobuf.MacProxySupport;
import com.xk72.charles.mozilla.MozillaProxySettings;
import com.xk72.util.DesktopBrowser;

import java.awt.event.ActionEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

public class HelpMenu extends JMenu
{
  /**
   * Static, so every HelpMenu adds this same action instance; it opens the purchase page in the
   * desktop browser.
   */
  public static Action purchaseLicenseAction = new AbstractAction("Purchase License…")
  {
    public final void actionPerformed(ActionEvent event)
    {
      DesktopBrowser.openURL("http://www.proxytool.example/buy/");
    }
  };

  public HelpMenu(String title, final CharlesFrame frame)
  {
    super(title);

    Action action = null;

    // Registration state is read once, while the menu is built. A registered license gives a name
    // entry and an unregister item; otherwise the menu shows register and purchase items.
    if (LicenseManager.isRegistered())
    {
      action = new AbstractAction("Registered to " + LicenseManager.getRegisteredName())
      {
        public void actionPerformed(ActionEvent event)
        {
          frame.showLicenseFrame();
        }
      };

      add(action);

      action = new AbstractAction("Unregister Charles…")
      {
        public void actionPerformed(ActionEvent event)
        {
          frame.showUnregisterFrame();
        }
      };

      add(action);
    } else
    {
      action = new AbstractAction("Register Charles…")
      {
        public void actionPerformed(ActionEvent event)
        {
          frame.showLicenseFrame();
        }
      };

      add(action);
      add(purchaseLicenseAction);
    }
    
    addSeparator();

    action = new AbstractAction("About Java…")
    {
      public void actionPerformed(ActionEvent event)
      {
        frame.showJavaDialog();
      }
    };

    add(action);

    action = new AbstractAction("Local IP Address…")
    {
      public void actionPerformed(ActionEvent e)
      {
        // The address is computed by getProxyAddress each time the item is clicked, not when the
        // menu is built.
        JOptionPane.showMessageDialog(frame, getProxyAddress(), "Local IP Address", JOptionPane.INFORMATION_MESSAGE);
      }
    };

    add(action);
    
    addSeparator();

    {
      JMenu sslMenu = new JMenu("SSL Proxying");
      add(sslMenu);
      
      action = new AbstractAction("Charles Root Certificate Help…")
      {
        public void actionPerformed(ActionEvent e)
        {
          CharlesCertificateHelpDialog dialog = new CharlesCertificateHelpDialog();
          dialog.setLocationRelativeTo(null);
          dialog.setVisible(true);
        }
      };

      sslMenu.add(action);
      sslMenu.addSeparator();
      
      action = new AbstractAction("Install Charles Root Certificate")
      {
        public void actionPerformed(ActionEvent e)
        {
          // Opens the certificate file with the desktop's default handler if the file exists;
          // otherwise it reports an error through the context.
          File f = CharlesContext.getInstance().getSSLManager().getCertificateFile();
          if (f.exists())
            DesktopBrowser.openFile(f);
          else
            CharlesContext.getInstance().error("Couldn't find certificate file.");
        }
      };

      sslMenu.add(action);

      // The simulator install item is offered only when the Mac check passes.
      if (MacProxySupport.isMac())
      {
        action = new AbstractAction("Install Charles Root Certificate in iOS Simulators")
        {
          public void actionPerformed(ActionEvent e)
          {
            CharlesContext.getInstance().getSSLManager().installInIOSSimulators();
          }
        };

        sslMenu.add(action);
      }

      
      action = new AbstractAction("Install Charles Root Certificate on a Mobile Device or Remote Browser…")
      {
        public void actionPerformed(ActionEvent e)
        {
          MobilePlatformCertificatesDialog dialog = new MobilePlatformCertificatesDialog();
          dialog.setLocationRelativeTo(null);
          dialog.setVisible(true);
        }
      };

      sslMenu.add(action);

      action = new SaveSSLCACertificateAction();
      sslMenu.add(action);

      sslMenu.addSeparator();

      action = new ExportSSLCACertificateAction();
      sslMenu.add(action);

      action = new AbstractAction("View Generated SSL Certificates Keystore Password…")
      {
        public void actionPerformed(ActionEvent e)
        {
          // Converts the generated keystore password with String.valueOf and shows it in an
          // information dialog owned by the frame.
          JOptionPane.showMessageDialog(frame, String.valueOf(CharlesContext.getInstance().getSSLManager().getKeyStore().getGeneratedPassword()), "Keystore Password", JOptionPane.INFORMATION_MESSAGE);
        }
      };

      sslMenu.add(action);
    }
    
    addSeparator();
    
    action = new AbstractAction("Install Mozilla Firefox Add-on")
    {
      public void actionPerformed(ActionEvent e)
      {
        MozillaProxySettings.installAddOn();
      }
    };

    add(action);
    addSeparator();

    action = new AbstractAction("Check for Updates…")
    {
      public void actionPerformed(ActionEvent e)
      {
        CharlesContext.getInstance().checkForUpdates();
      }
    };

    add(action);

    action = new AbstractAction("Visit Website…")
    {
      public void actionPerformed(ActionEvent e)
      {
        DesktopBrowser.openURL("https://www.proxytool.example/");
      }
    };

    add(action);

    // The About item, the frame's shared action, is added only when the Mac check is false.
    if (!MacProxySupport.isMac())
    {
      action = frame.aboutCharlesAction;
      add(action);
    }
  }
  
  /**
   * Joins the local host's address and the proxy port with a colon: host address A and port 8888
   * give A:8888. If the local host cannot be resolved, the text becomes port 8888.
   */
  static String getProxyAddress()
  {
    try
    {
      return InetAddress.getLocalHost().getHostAddress() + ":" + CharlesContext.getInstance().getProxyManager().getPort();
    } catch (UnknownHostException e)
    {
      // Without a resolvable local host only the port can be shown
      return "port " + CharlesContext.getInstance().getProxyManager().getPort();
    }
  }
}
