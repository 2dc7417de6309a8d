/*
 * A 500 by 150 dialog explaining device certificate setup. The proxy address comes from HelpMenu
 * when the dialog is built.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.lib.PanelFactory;

import javax.swing.JDialog;

final class MobilePlatformCertificatesDialog extends JDialog {
	MobilePlatformCertificatesDialog() {
		setTitle("Install Root Certificate on a Device");
		add(PanelFactory.createMessage("Set the device's proxy to " + HelpMenu.getProxyAddress() + ", then get the root certificate at http://cert.proxy/ and trust it."));
		setSize(500, 150);
	}
}
