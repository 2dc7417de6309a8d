package com.xk72.charles.gui.menus;

import javax.swing.JDialog;

final class MobilePlatformCertificatesDialog extends JDialog {
	MobilePlatformCertificatesDialog() {
		throw new UnsupportedOperationException("part S");
	}
}
