/*
 * Asks for an export password in a settings panel, then lets the user pick a PKCS#12 file. The CA
 * key and chain are written there under that password.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.FileChoosers;
import com.xk72.charles.lib.ExtensionFileFilter;
import com.xk72.charles.ssl.SSLManager;

import java.awt.event.ActionEvent;
import java.io.*;
import java.security.KeyStore;

import javax.swing.*;

final class ExportSSLCACertificateAction extends AbstractAction {
	ExportSSLCACertificateAction() {
		super("Export Root Certificate and Private Key…");
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		MySettingsPanel panel = new MySettingsPanel(this);
		// Only OK continues. The panel's password goes to the export chooser, which saves through
		// savePKCS12.
		if (JOptionPane.showConfirmDialog(null, panel, panel.getTitle(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
			ExtensionFileFilter keystoreFilter = new ExtensionFileFilter("p12", "PKCS#12 (.p12)");
			try {
				FileChoosers.showSaveDialog(panel.getTitle(), new KeystoreExportChooser(this, keystoreFilter, panel.passwordField.getPassword()), keystoreFilter);
			} catch (IOException ex) {
				// Failures in the save step are reported through the context as an error instead
				// of being thrown.
				CharlesContext.getInstance().error("Could not export: " + ex);
			}
		}
	}

	void savePKCS12(char[] password, File file) throws IOException {
		SSLManager ssl = CharlesContext.getInstance().getSSLManager();
		try {
			KeyStore ks = ssl.load();
			// The "ca" key is read with the keystore's generated password and set again under the
			// user's password, with its certificate chain. The exported file then opens with the
			// user's password.
			ks.setKeyEntry("ca", ks.getKey("ca", ssl.getKeyStore().getGeneratedPassword()), password, ks.getCertificateChain("ca"));
			try (FileOutputStream out = new FileOutputStream(file)) {
				// The store password is the same as the new key password.
				ks.store(out, password);
			}
		} catch (Exception ex) {
			// Any keystore failure reaches the caller wrapped as an IOException.
			throw new IOException(ex);
		}
	}
}
