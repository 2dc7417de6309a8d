/*
 * An undecorated 360 by 180 window holding one centred, bold 18-point HTML label that includes the
 * version.
 */
package com.xk72.charles.gui;

import java.awt.*;

import javax.swing.*;

/**
 * Shown while the program starts.
 */
final class SplashWindow extends JWindow {
	SplashWindow(String version) {
		JLabel label = new JLabel("<html><center>Web Debugging Proxy<br>" + version + "<br>Starting…</center></html>", SwingConstants.CENTER);
		label.setFont(label.getFont().deriveFont(Font.BOLD, 18f));
		label.setBorder(BorderFactory.createEtchedBorder());
		getContentPane().add(label, BorderLayout.CENTER);
		setSize(360, 180);
		// A null reference centres the window on the screen.
		setLocationRelativeTo(null);
	}
}
