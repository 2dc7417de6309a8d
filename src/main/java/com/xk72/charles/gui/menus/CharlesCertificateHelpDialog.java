package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.PanelFactory;

import javax.swing.JDialog;

final class CharlesCertificateHelpDialog extends JDialog {
	CharlesCertificateHelpDialog() {
		setTitle("Root Certificate Help");
		add(PanelFactory.createMessage("The proxy's root certificate is the file\n" + CharlesContext.getInstance().getSSLManager().getCertificateFile() + "\n\nTo read HTTPS through the proxy, a browser or system must trust it as a root authority: open it with Install Root Certificate, or import it into the browser's or system's trusted roots. Then choose the hosts in Proxy > SSL Proxying Settings."));
		pack();
	}
}
