package com.xk72.charles.gui.settings;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.PanelFactory;
import com.xk72.charles.lib.StringLists;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The settings panels of the proxy engine, one a configuration section.
 */
public abstract class EngineSettings extends SettingsPanel {
	final CharlesConfiguration config = ctx.getConfiguration();

	EngineSettings(String name, String help) {
		super(name);
		setHelp(help);
		setLayout(PanelFactory.layout());
	}

	public static void show(String title, SettingsPanel panel) {
		try {
			SettingsDialog.show(CharlesFrame.getFrame(), title, panel);
		} catch (Exception e) {
			// no main window
		}
	}

	JTextField field(String label, Object value) {
		JTextField field = new JTextField(String.valueOf(value), 20);
		add(new JLabel(label));
		add(field);
		return field;
	}

	JTextArea area(String label, List<String> value) {
		JTextArea area = new JTextArea(StringLists.join(value), 6, 30);
		add(new JLabel(label));
		add(area);
		return area;
	}

	static List<String> list(JTextArea area) {
		List<String> list = StringLists.split(area.getText());
		return list != null ? list : new ArrayList<String>();
	}

	JCheckBox box(String label, boolean value) {
		JCheckBox box = new JCheckBox(label, value);
		add(box);
		return box;
	}

	public static class RecordingPanel extends EngineSettings {
		final JTextField max = field("Maximum transactions a session keeps while recording:", config.getRecordingConfiguration().getMaxTransactions());

		public RecordingPanel() {
			super("Recording", "Later transactions are not recorded once a session holds this many.");
		}

		public boolean preSave() throws SettingsException {
			return prefToInt("Maximum transactions", max.getText()) > 0;
		}

		public boolean save() {
			config.getRecordingConfiguration().setMaxTransactions(prefToIntSafe(max.getText()));
			return true;
		}
	}

	public static class ThrottlePanel extends EngineSettings {
		final JTextField bandwidth = field("Bandwidth (kbps):", config.getThrottleConfiguration().getBandwidth());
		final JTextField latency = field("Latency (ms):", config.getThrottleConfiguration().getLatency());

		public ThrottlePanel() {
			super("Throttling", "While throttling, each response waits the latency, then arrives at the bandwidth.");
		}

		public boolean preSave() throws SettingsException {
			return prefToInt("Bandwidth", bandwidth.getText()) > 0 & prefToInt("Latency", latency.getText()) >= 0;
		}

		public boolean save() {
			config.getThrottleConfiguration().setBandwidth(prefToIntSafe(bandwidth.getText()));
			config.getThrottleConfiguration().setLatency(prefToIntSafe(latency.getText()));
			return true;
		}
	}

	public static class AccessControlPanel extends EngineSettings {
		final JTextArea allowed = area("Client addresses allowed (one a line, * for any rest):", config.getAccessControlConfiguration().getAllowed());

		public AccessControlPanel() {
			super("Access Control", "Other clients are refused; localhost is always allowed.");
		}

		public boolean save() {
			config.getAccessControlConfiguration().setAllowed(list(allowed));
			return true;
		}
	}

	public static class ExternalProxyPanel extends EngineSettings {
		final ExternalProxyConfiguration x = config.getExternalProxyConfiguration();
		final JCheckBox enabled = box("Use an external proxy server", x.isEnabled());
		final JTextField host = field("Host:", x.getHost() != null ? x.getHost() : "");
		final JTextField port = field("Port:", x.getPort());

		public ExternalProxyPanel() {
			super("External Proxy", "Requests go through this HTTP proxy while it is enabled.");
		}

		public boolean preSave() throws SettingsException {
			return prefToInt("Port", port.getText()) > 0;
		}

		public boolean save() {
			x.setHost(host.getText().trim());
			x.setPort(prefToIntSafe(port.getText()));
			x.setEnabled(enabled.isSelected());
			return true;
		}
	}

	public static class WebInterfacePanel extends EngineSettings {
		final JCheckBox enabled = box("Enable the web interface", config.getRemoteControlConfiguration().isEnabled());

		public WebInterfacePanel() {
			super("Web Interface", "While enabled, http://control.proxy/ through the proxy starts and stops recording and throttling.");
		}

		public boolean save() {
			config.getRemoteControlConfiguration().setEnabled(enabled.isSelected());
			return true;
		}
	}

	public static class BreakpointsPanel extends EngineSettings {
		final JTextArea locations = area("Hosts (one a line, * matches anything):", config.getBreakpointsConfiguration().getLocations());

		public BreakpointsPanel() {
			super("Breakpoints", "While breakpoints are enabled, requests to these hosts wait for Execute or Abort.");
		}

		public boolean save() {
			config.getBreakpointsConfiguration().setLocations(list(locations));
			return true;
		}
	}
}
