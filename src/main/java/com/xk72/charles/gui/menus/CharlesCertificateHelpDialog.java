/*
 * A 500 by 150 dialog whose wrapped message names the root certificate file the SSL manager
 * reports when the dialog is built.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.PanelFactory;

import javax.swing.JDialog;

final class CharlesCertificateHelpDialog extends JDialog {
	CharlesCertificateHelpDialog() {
		setTitle("Root Certificate Help");
		add(PanelFactory.createMessage("Trust the root certificate " + CharlesContext.getInstance().getSSLManager().getCertificateFile() + " in your browser or system to use SSL proxying."));
		setSize(500, 150);
	}
}
