package com.xk72.charles.gui.menus;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class SaveSSLCACertificateAction extends AbstractAction {
	SaveSSLCACertificateAction() {
		super("Save Root Certificate…");
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		throw new UnsupportedOperationException("part S");
	}
}
