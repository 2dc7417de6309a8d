package com.xk72.charles.gui.menus;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;

final class ExportSSLCACertificateAction extends AbstractAction {
	ExportSSLCACertificateAction() {
		super("Export Root Certificate and Private Key…");
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		throw new UnsupportedOperationException("part S");
	}

	void savePKCS12(char[] password, File file) throws IOException {
		throw new UnsupportedOperationException("part S");
	}
}
