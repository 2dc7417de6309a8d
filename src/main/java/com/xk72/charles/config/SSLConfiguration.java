package com.xk72.charles.config;

public class SSLConfiguration {
	private boolean enabled;

	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
