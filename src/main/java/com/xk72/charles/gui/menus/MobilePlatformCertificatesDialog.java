package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.lib.PanelFactory;

import javax.swing.JDialog;

final class MobilePlatformCertificatesDialog extends JDialog {
	MobilePlatformCertificatesDialog() {
		setTitle("Install Root Certificate on a Device");
		add(PanelFactory.createMessage("Set the device's or browser's HTTP proxy to " + HelpMenu.getProxyAddress() + ", then open http://cert.proxy/ in it to download and install the root certificate, and mark it trusted."));
		pack();
	}
}
