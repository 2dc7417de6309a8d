package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;

import javax.swing.JPanel;

/**
 * One tab of a settings dialog: preSave checks the form, save writes it to the configuration.
 */
public abstract class SettingsPanel extends JPanel {
	protected final CharlesContext ctx = CharlesContext.getInstance();
	private final String title;
	private String help;

	public SettingsPanel(String name) {
		this.title = name;
	}

	public String getTitle() {
		return title;
	}

	public String getHelp() {
		return help;
	}

	public void setHelp(String help) {
		this.help = help;
	}

	/**
	 * Returning false or throwing stops the whole dialog from saving. The default accepts.
	 */
	public boolean preSave() throws SettingsException {
		return true;
	}

	public abstract boolean save();

	public void updateForm() {
	}

	/**
	 * Whitespace around the number is ignored. Text that is not an int, including one beyond int
	 * range, is reported under the field's name.
	 */
	protected int prefToInt(String name, String text) throws SettingsException {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			throw new SettingsException(name, "Please enter a number for " + name + ", not '" + text + "'.");
		}
	}

	/**
	 * The number in the text, or 0 when it is not one.
	 */
	protected int prefToIntSafe(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
