/*
 * Builds the engine settings tabs, each editing one part of the shared configuration with labelled
 * text fields, text areas and check boxes. The helpers add a label and a control to the panel in
 * order and remember each field whose starting value was an Integer. preSave rejects any such
 * field that is not a whole number of 0 or more. Each subclass creates its controls as field
 * initializers, which run after the base constructor has set the layout, and its save writes the
 * controls back to the configuration.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.*;
import com.xk72.charles.gui.lib.PanelFactory;
import com.xk72.charles.lib.StringLists;

import java.util.*;

import javax.swing.*;

/**
 * The proxy engine's settings panels, one a configuration section.
 */
public abstract class EngineSettings extends SettingsPanel {
	/**
	 * Set before any subclass field initializer runs, so those initializers can read from it.
	 */
	final CharlesConfiguration config = ctx.getConfiguration();
	private final List<JTextField> numbers = new ArrayList<JTextField>();

	EngineSettings(String name, String help) {
		super(name);
		setHelp(help);
		setLayout(PanelFactory.layout());
	}

	/**
	 * Each numeric field must parse and be 0 or more. For example, "-5" in Latency gives "Please
	 * enter 0 or more for Latency (ms)", and a non-number throws from prefToInt with its own
	 * message.
	 */
	public boolean preSave() throws SettingsException {
		for (JTextField number : numbers) {
			if (prefToInt(number.getName(), number.getText()) < 0) {
				throw new SettingsException(number.getName(), "Please enter 0 or more for " + number.getName() + ", not '" + number.getText() + "'.");
			}
		}
		return true;
	}

	/**
	 * The field's name is its label, which preSave uses in messages; numbers are detected by the
	 * value's type, so a value passed as a string is not checked.
	 */
	JTextField field(String label, Object value) {
		JTextField field = new JTextField(String.valueOf(value), 20);
		field.setName(label);
		if (value instanceof Integer) {
			numbers.add(field);
		}
		add(new JLabel(label + ":"));
		add(field);
		return field;
	}

	JTextArea area(String label, List<String> value) {
		JTextArea area = new JTextArea(StringLists.join(value), 6, 30);
		add(new JLabel(label));
		add(area);
		return area;
	}

	/**
	 * Blank text gives an empty list instead of the null that split returns.
	 */
	static List<String> list(JTextArea area) {
		List<String> list = StringLists.split(area.getText());
		return list != null ? list : new ArrayList<String>();
	}

	public static class RecordingPanel extends EngineSettings {
		final JTextField max = field("Maximum transactions recorded a session", config.getRecordingConfiguration().getMaxTransactions());

		public RecordingPanel() {
			super("Recording", null);
		}

		public boolean save() {
			// After preSave has passed in the dialog, this text parses, so the 0 fallback is not
			// used on that path.
			config.getRecordingConfiguration().setMaxTransactions(prefToIntSafe(max.getText()));
			return true;
		}
	}

	public static class ThrottlePanel extends EngineSettings {
		final JTextField bandwidth = field("Bandwidth (kbps)", config.getThrottleConfiguration().getBandwidth());
		final JTextField latency = field("Latency (ms)", config.getThrottleConfiguration().getLatency());

		public ThrottlePanel() {
			super("Throttling", null);
		}

		public boolean save() {
			config.getThrottleConfiguration().setBandwidth(prefToIntSafe(bandwidth.getText()));
			config.getThrottleConfiguration().setLatency(prefToIntSafe(latency.getText()));
			return true;
		}
	}

	public static class AccessControlPanel extends EngineSettings {
		/**
		 * Entries are saved split on commas, spaces and line breaks.
		 */
		final JTextArea allowed = area("Client addresses allowed (* matches any rest):", config.getAccessControlConfiguration().getAllowed());

		public AccessControlPanel() {
			super("Access Control", "Localhost is always allowed.");
		}

		public boolean save() {
			config.getAccessControlConfiguration().setAllowed(list(allowed));
			return true;
		}
	}

	public static class ExternalProxyPanel extends EngineSettings {
		final ExternalProxyConfiguration x = config.getExternalProxyConfiguration();
		/**
		 * The constructor adds this at index 0, above the host and port rows that field added
		 * during initialization.
		 */
		final JCheckBox enabled = new JCheckBox("Use an external HTTP proxy", x.isEnabled());
		/**
		 * A null host shows as blank; the host is stored trimmed and is not checked as a number.
		 */
		final JTextField host = field("Host", x.getHost() != null ? x.getHost() : "");
		final JTextField port = field("Port", x.getPort());

		public ExternalProxyPanel() {
			super("External Proxy", null);
			add(enabled, 0);
		}

		public boolean save() {
			x.setHost(host.getText().trim());
			x.setPort(prefToIntSafe(port.getText()));
			x.setEnabled(enabled.isSelected());
			return true;
		}
	}

	public static class WebInterfacePanel extends EngineSettings {
		final JCheckBox enabled = new JCheckBox("Enable the web interface", config.getRemoteControlConfiguration().isEnabled());

		public WebInterfacePanel() {
			super("Web Interface", "While enabled, http://control.proxy/ starts and stops recording and throttling.");
			add(enabled);
		}

		public boolean save() {
			config.getRemoteControlConfiguration().setEnabled(enabled.isSelected());
			return true;
		}
	}

	public static class BreakpointsPanel extends EngineSettings {
		final JTextArea locations = area("Hosts (* matches anything):", config.getBreakpointsConfiguration().getLocations());

		public BreakpointsPanel() {
			super("Breakpoints", "Requests to these hosts wait for Execute or Abort.");
		}

		public boolean save() {
			config.getBreakpointsConfiguration().setLocations(list(locations));
			return true;
		}
	}
}
