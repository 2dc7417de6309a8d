package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.lib.PanelFactory;

import javax.swing.JDialog;

final class MobilePlatformCertificatesDialog extends JDialog {
	MobilePlatformCertificatesDialog() {
		setTitle("Install Root Certificate on a Device");
		add(PanelFactory.createMessage("Set the device's HTTP proxy to " + HelpMenu.getProxyAddress() + ", then browse to http://cert.proxy/ to install the root certificate and trust it."));
		pack();
	}
}
