package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.PanelFactory;

import javax.swing.JDialog;

final class CharlesCertificateHelpDialog extends JDialog {
	CharlesCertificateHelpDialog() {
		setTitle("Root Certificate Help");
		add(PanelFactory.createMessage("The root certificate is " + CharlesContext.getInstance().getSSLManager().getCertificateFile() + "\nTo decrypt HTTPS, add it to the trusted roots of the browser or system, and list the hosts in SSL Proxying Settings."));
		pack();
	}
}
