/*
 * A failed settings check carrying its message and, optionally, the field name the dialog shows as
 * the title.
 */
package com.xk72.charles.gui.settings;

public class SettingsException extends Exception {
	private final String name;

	public SettingsException(String message) {
		this(null, message);
	}

	public SettingsException(String name, String message) {
		super(message);
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
