/*
 * A modal dialog with one tab per settings panel, plus the panel's help text below it. OK first
 * runs every panel's preSave and stops at a false result or an exception, which is shown in a
 * message box. Only when all checks pass does it save every panel and close, and Cancel closes
 * without saving.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.lib.PanelFactory;

import java.awt.*;

import javax.swing.*;

/**
 * Shows settings panels as tabs. OK checks every panel, then saves every panel; a refused check
 * keeps the dialog open.
 */
public class SettingsDialog extends JDialog {
	private final SettingsPanel[] panels;

	public SettingsDialog(Frame owner, String title, SettingsPanel... panels) {
		super(owner, title, true);
		this.panels = panels;
		JTabbedPane tabs = new JTabbedPane();
		for (SettingsPanel panel : panels) {
			JPanel tab = new JPanel(new BorderLayout());
			tab.add(panel, BorderLayout.CENTER);
			if (panel.getHelp() != null) {
				// HTML with a set width makes the label wrap the help text at about 360 pixels.
				tab.add(new JLabel("<html><body style='width: 360px'>" + panel.getHelp()), BorderLayout.SOUTH);
			}
			tabs.addTab(panel.getTitle(), tab);
		}
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(e -> ok());
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(cancel);
		buttons.add(ok);
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter presses OK.
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(owner);
	}

	public static void show(Frame owner, String title, SettingsPanel... panels) {
		new SettingsDialog(owner, title, panels).setVisible(true);
	}

	private void ok() {
		try {
			for (SettingsPanel panel : panels) {
				// A false result stops without a message; the dialog stays open and nothing is
				// saved.
				if (!panel.preSave()) {
					return;
				}
			}
		} catch (SettingsException e) {
			// The box is titled with the exception's field name, or the dialog's title when there
			// is none.
			JOptionPane.showMessageDialog(this, e.getMessage(), e.getName() != null ? e.getName() : getTitle(), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Saving starts only after every check has passed, so a rejected OK saves no panel.
		for (SettingsPanel panel : panels) {
			panel.save();
		}
		dispose();
	}
}
