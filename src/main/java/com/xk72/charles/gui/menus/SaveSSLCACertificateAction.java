/*
 * Copies the SSL manager's root certificate file to a location the user picks.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.FileChoosers;
import com.xk72.charles.lib.ExtensionFileFilter;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.nio.file.*;

import javax.swing.*;

final class SaveSSLCACertificateAction extends AbstractAction {
	SaveSSLCACertificateAction() {
		super("Save Root Certificate…");
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// Going through FileChoosers makes this chooser the remembered one, so its folder seeds
		// the next chooser.
		JFileChooser chooser = FileChoosers.chooser("Save Root Certificate", new ExtensionFileFilter("pem", "PEM (.pem)"));
		if (chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
			try {
				// The chosen file is used as typed and is overwritten if it exists. Copy errors
				// are reported through the context, not thrown.
				Files.copy(CharlesContext.getInstance().getSSLManager().getCertificateFile().toPath(), chooser.getSelectedFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException ex) {
				CharlesContext.getInstance().error("Could not save: " + ex);
			}
		}
	}
}
