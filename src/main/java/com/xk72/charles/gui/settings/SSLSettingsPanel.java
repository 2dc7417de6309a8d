/*
 * The SSL proxying tab: an on/off box and a list of hosts to decrypt, written to the SSL
 * configuration on save.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.SSLConfiguration;
import com.xk72.charles.gui.lib.PanelFactory;
import com.xk72.charles.lib.StringLists;

import javax.swing.*;

public class SSLSettingsPanel extends SettingsPanel {
	private final SSLConfiguration config = ctx.getConfiguration().getSslConfiguration();
	private final JCheckBox enabled = new JCheckBox("Enable SSL Proxying", config.isEnabled());
	private final JTextArea locations = new JTextArea(StringLists.join(config.getLocations()), 6, 30);

	public SSLSettingsPanel() {
		super("SSL Proxying");
		setHelp("Hosts to decrypt; * matches any text.");
		setLayout(PanelFactory.layout());
		add(enabled);
		add(locations);
	}

	@Override
	public boolean save() {
		config.setEnabled(enabled.isSelected());
		// Blank text stores null, not an empty list, since split returns null then.
		config.setLocations(StringLists.split(locations.getText()));
		return true;
	}
}
