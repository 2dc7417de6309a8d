/*
 * External proxy host and port; the port defaults to 8080, and the host is null until set.
 */
package com.xk72.charles.config;

import java.beans.*;

public class ExternalProxyConfiguration {
	private final transient PropertyChangeSupport changes = new PropertyChangeSupport(this);
	private boolean enabled;
	private String host;
	private int port = 8080;

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changes.addPropertyChangeListener(listener);
	}

	public boolean isEnabled() { return enabled; }
	/**
	 * Only enabled fires a change event; changes to host and port notify no one.
	 */
	public void setEnabled(boolean enabled) { boolean old = this.enabled; this.enabled = enabled; changes.firePropertyChange("enabled", old, enabled); }
	public String getHost() { return host; }
	public void setHost(String host) { this.host = host; }
	public int getPort() { return port; }
	public void setPort(int port) { this.port = port; }
}
