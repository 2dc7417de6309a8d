package com.xk72.charles.config;

/**
 * The web interface, served to the proxy's clients at its own host name.
 */
public class RemoteControlConfiguration {
	/**
	 * Off by default. The setter fires no change event.
	 */
	private boolean enabled;

	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
