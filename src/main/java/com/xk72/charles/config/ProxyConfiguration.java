/*
 * Settings that ProxyManager reads on each activate: the HTTP port (default 8888), the SOCKS port
 * (default 8889), a switch to enable SOCKS, and switches to let the system pick either port.
 * ProxyManager listens to every event from the current instance and restarts its listeners on any
 * of them. The five setters that fire events, all for values activate reads, therefore restart the
 * listeners at once, while the other setters only store their value.
 */
package com.xk72.charles.config;

import java.beans.*;
import java.util.*;

/**
 * The proxy's listening ports and switches, the bypass list and the system and browser
 * integrations.
 */
public class ProxyConfiguration {
	/**
	 * Transient, so Java serialization leaves out listeners such as the ProxyManager.
	 */
	private final transient PropertyChangeSupport changes = new PropertyChangeSupport(this);
	private int port = 8888;
	/**
	 * The bean property name is SOCKSPort, because Java Beans keep a name unchanged when its first
	 * two letters are capitals; the setter fires its event under the same name.
	 */
	private int SOCKSPort = 8889;
	private boolean transparentProxy;
	private boolean enableSOCKSProxy;
	private boolean dynamicHTTPPort;
	private boolean dynamicSOCKSPort;
	private boolean enableSOCKSTransparentHTTPProxying;
	private boolean defaultSOCKSTransparentHTTPProxyPorts;
	private List<Integer> socksTransparentHTTPProxyPorts = new ArrayList<Integer>();
	private List<String> bypassDomains = new ArrayList<String>(Arrays.asList("localhost", "127.0.0.1"));
	private IntegrationConfiguration windowsConfiguration = new IntegrationConfiguration();
	private IntegrationConfiguration macOSXConfiguration = new IntegrationConfiguration();
	private IntegrationConfiguration mozillaFirefoxConfiguration = new IntegrationConfiguration();

	/**
	 * Chooses the proxy types and startup activation for one integration: HTTP is on by default,
	 * while SOCKS and enable-at-startup are off.
	 */
	public static class IntegrationConfiguration {
		private boolean useHTTP = true;
		private boolean useSOCKS;
		private boolean enableAtStartup;

		public boolean isUseHTTP() { return useHTTP; }
		public void setUseHTTP(boolean useHTTP) { this.useHTTP = useHTTP; }
		public boolean isUseSOCKS() { return useSOCKS; }
		public void setUseSOCKS(boolean useSOCKS) { this.useSOCKS = useSOCKS; }
		public boolean isEnableAtStartup() { return enableAtStartup; }
		public void setEnableAtStartup(boolean enableAtStartup) { this.enableAtStartup = enableAtStartup; }
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changes.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changes.removePropertyChangeListener(listener);
	}

	public int getPort() { return port; }
	/**
	 * Changing the port fires an event and, with an active ProxyManager, closes and reopens both
	 * listeners; setting the same port fires nothing.
	 */
	public void setPort(int port) { int old = this.port; this.port = port; changes.firePropertyChange("port", old, port); }
	public int getSOCKSPort() { return SOCKSPort; }
	public void setSOCKSPort(int SOCKSPort) { int old = this.SOCKSPort; this.SOCKSPort = SOCKSPort; changes.firePropertyChange("SOCKSPort", old, SOCKSPort); }
	public boolean isTransparentProxy() { return transparentProxy; }
	/**
	 * Fires no event, so an active proxy does not restart for this setting.
	 */
	public void setTransparentProxy(boolean transparentProxy) { this.transparentProxy = transparentProxy; }
	public boolean isEnableSOCKSProxy() { return enableSOCKSProxy; }
	public void setEnableSOCKSProxy(boolean enableSOCKSProxy) { boolean old = this.enableSOCKSProxy; this.enableSOCKSProxy = enableSOCKSProxy; changes.firePropertyChange("enableSOCKSProxy", old, enableSOCKSProxy); }
	public boolean isDynamicHTTPPort() { return dynamicHTTPPort; }
	/**
	 * With this flag on, activate binds port 0 and ignores the port field.
	 */
	public void setDynamicHTTPPort(boolean dynamicHTTPPort) { boolean old = this.dynamicHTTPPort; this.dynamicHTTPPort = dynamicHTTPPort; changes.firePropertyChange("dynamicHTTPPort", old, dynamicHTTPPort); }
	public boolean isDynamicSOCKSPort() { return dynamicSOCKSPort; }
	public void setDynamicSOCKSPort(boolean dynamicSOCKSPort) { boolean old = this.dynamicSOCKSPort; this.dynamicSOCKSPort = dynamicSOCKSPort; changes.firePropertyChange("dynamicSOCKSPort", old, dynamicSOCKSPort); }
	public boolean isEnableSOCKSTransparentHTTPProxying() { return enableSOCKSTransparentHTTPProxying; }
	public void setEnableSOCKSTransparentHTTPProxying(boolean value) { this.enableSOCKSTransparentHTTPProxying = value; }
	public boolean isDefaultSOCKSTransparentHTTPProxyPorts() { return defaultSOCKSTransparentHTTPProxyPorts; }
	public void setDefaultSOCKSTransparentHTTPProxyPorts(boolean value) { this.defaultSOCKSTransparentHTTPProxyPorts = value; }
	public List<Integer> getSocksTransparentHTTPProxyPorts() { return socksTransparentHTTPProxyPorts; }
	public void setSocksTransparentHTTPProxyPorts(List<Integer> value) { this.socksTransparentHTTPProxyPorts = value; }
	public List<String> getBypassDomains() { return bypassDomains; }
	public void setBypassDomains(List<String> bypassDomains) { this.bypassDomains = bypassDomains; }
	public IntegrationConfiguration getWindowsConfiguration() { return windowsConfiguration; }
	public void setWindowsConfiguration(IntegrationConfiguration value) { this.windowsConfiguration = value; }
	public IntegrationConfiguration getMacOSXConfiguration() { return macOSXConfiguration; }
	public void setMacOSXConfiguration(IntegrationConfiguration value) { this.macOSXConfiguration = value; }
	public IntegrationConfiguration getMozillaFirefoxConfiguration() { return mozillaFirefoxConfiguration; }
	public void setMozillaFirefoxConfiguration(IntegrationConfiguration value) { this.mozillaFirefoxConfiguration = value; }
}
