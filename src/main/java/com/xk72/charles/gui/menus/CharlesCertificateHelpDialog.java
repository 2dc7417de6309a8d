package com.xk72.charles.gui.menus;

import javax.swing.JDialog;

final class CharlesCertificateHelpDialog extends JDialog {
	CharlesCertificateHelpDialog() {
		throw new UnsupportedOperationException("part S");
	}
}
