package com.xk72.charles.gui.settings;

import com.xk72.charles.config.SSLConfiguration;
import com.xk72.charles.gui.lib.PanelFactory;
import com.xk72.charles.lib.StringLists;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * SSL proxying on or off, and the host patterns it decrypts.
 */
public class SSLSettingsPanel extends SettingsPanel {
	private final SSLConfiguration config = ctx.getConfiguration().getSslConfiguration();
	private final JCheckBox enabled = new JCheckBox("Enable SSL Proxying", config.isEnabled());
	private final JTextArea locations = new JTextArea(StringLists.join(config.getLocations()), 6, 30);

	public SSLSettingsPanel() {
		super("SSL Proxying");
		setHelp("HTTPS to these hosts (one a line, * matches any text) is decrypted with certificates signed by the root certificate; other hosts are tunnelled.");
		setLayout(PanelFactory.layout());
		add(enabled);
		add(new JLabel("Locations:"));
		add(new JScrollPane(locations));
	}

	@Override
	public boolean save() {
		config.setEnabled(enabled.isSelected());
		config.setLocations(StringLists.split(locations.getText()));
		return true;
	}
}
