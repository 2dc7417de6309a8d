/*
 * Groups the twelve configuration sections as bean properties. Each setter fires a change event
 * named after its property through one PropertyChangeSupport, and listeners register by that name;
 * ProxyManager, for one, watches proxyConfiguration. A configuration built without some sections
 * leaves them null, and init fills in each missing one with defaults. ConfigurationImportExport
 * reaches the same properties by name through bean introspection, so renaming a getter or setter
 * breaks its section lists.
 */
package com.xk72.charles.config;

import java.beans.*;
import java.util.Properties;

/**
 * The whole configuration, one section a property; written and read by XMLSerialization.
 */
public class CharlesConfiguration {
	/**
	 * Transient, so Java serialization leaves out the registered listeners.
	 */
	private final transient PropertyChangeSupport changes = new PropertyChangeSupport(this);
	private ProxyConfiguration proxyConfiguration;
	private StartupConfiguration startupConfiguration;
	private UserInterfaceConfiguration userInterfaceConfiguration;
	private FocusConfiguration focusConfiguration;
	private ExternalProxyConfiguration externalProxyConfiguration;
	private GistIntegrationConfiguration gistIntegrationConfiguration;
	private RecordingConfiguration recordingConfiguration;
	private ThrottleConfiguration throttleConfiguration;
	private AccessControlConfiguration accessControlConfiguration;
	private RemoteControlConfiguration remoteControlConfiguration;
	private BreakpointsConfiguration breakpointsConfiguration;
	private SSLConfiguration sslConfiguration;

	public void addPropertyChangeListener(String name, PropertyChangeListener listener) {
		changes.addPropertyChangeListener(name, listener);
	}

	/**
	 * Only null sections are replaced, so calling init again keeps earlier values; call it before
	 * reading sections that may be missing, as loadLegacyProperties does.
	 */
	public void init() {
		if (proxyConfiguration == null) proxyConfiguration = new ProxyConfiguration();
		if (startupConfiguration == null) startupConfiguration = new StartupConfiguration();
		if (userInterfaceConfiguration == null) userInterfaceConfiguration = new UserInterfaceConfiguration();
		if (focusConfiguration == null) focusConfiguration = new FocusConfiguration();
		if (externalProxyConfiguration == null) externalProxyConfiguration = new ExternalProxyConfiguration();
		if (gistIntegrationConfiguration == null) gistIntegrationConfiguration = new GistIntegrationConfiguration();
		if (recordingConfiguration == null) recordingConfiguration = new RecordingConfiguration();
		if (throttleConfiguration == null) throttleConfiguration = new ThrottleConfiguration();
		if (accessControlConfiguration == null) accessControlConfiguration = new AccessControlConfiguration();
		if (remoteControlConfiguration == null) remoteControlConfiguration = new RemoteControlConfiguration();
		if (breakpointsConfiguration == null) breakpointsConfiguration = new BreakpointsConfiguration();
		if (sslConfiguration == null) sslConfiguration = new SSLConfiguration();
	}

	/**
	 * Only the port key is read. It is trimmed, so " 8080 " sets port 8080, while a non-numeric
	 * value throws NumberFormatException. Without the key nothing changes, and init is not called
	 * either.
	 */
	public void loadLegacyProperties(Properties properties) {
		if (properties.getProperty("port") != null) {
			// The proxy section may still be null at this point.
			init();
			proxyConfiguration.setPort(Integer.parseInt(properties.getProperty("port").trim()));
		}
	}

	/**
	 * PropertyChangeSupport skips the event when old equals new. No section class overrides
	 * equals, so only setting the same instance again is silent.
	 */
	private void set(String name, Object oldValue, Object newValue) {
		changes.firePropertyChange(name, oldValue, newValue);
	}

	public ProxyConfiguration getProxyConfiguration() { return proxyConfiguration; }
	/**
	 * Replacing the proxy section makes an active ProxyManager restart its listeners on the new
	 * section's ports.
	 */
	public void setProxyConfiguration(ProxyConfiguration value) { Object old = proxyConfiguration; proxyConfiguration = value; set("proxyConfiguration", old, value); }
	public StartupConfiguration getStartupConfiguration() { return startupConfiguration; }
	public void setStartupConfiguration(StartupConfiguration value) { Object old = startupConfiguration; startupConfiguration = value; set("startupConfiguration", old, value); }
	public UserInterfaceConfiguration getUserInterfaceConfiguration() { return userInterfaceConfiguration; }
	public void setUserInterfaceConfiguration(UserInterfaceConfiguration value) { Object old = userInterfaceConfiguration; userInterfaceConfiguration = value; set("userInterfaceConfiguration", old, value); }
	public FocusConfiguration getFocusConfiguration() { return focusConfiguration; }
	public void setFocusConfiguration(FocusConfiguration value) { Object old = focusConfiguration; focusConfiguration = value; set("focusConfiguration", old, value); }
	public ExternalProxyConfiguration getExternalProxyConfiguration() { return externalProxyConfiguration; }
	public void setExternalProxyConfiguration(ExternalProxyConfiguration value) { Object old = externalProxyConfiguration; externalProxyConfiguration = value; set("externalProxyConfiguration", old, value); }
	public GistIntegrationConfiguration getGistIntegrationConfiguration() { return gistIntegrationConfiguration; }
	public void setGistIntegrationConfiguration(GistIntegrationConfiguration value) { Object old = gistIntegrationConfiguration; gistIntegrationConfiguration = value; set("gistIntegrationConfiguration", old, value); }
	public RecordingConfiguration getRecordingConfiguration() { return recordingConfiguration; }
	public void setRecordingConfiguration(RecordingConfiguration value) { Object old = recordingConfiguration; recordingConfiguration = value; set("recordingConfiguration", old, value); }
	public ThrottleConfiguration getThrottleConfiguration() { return throttleConfiguration; }
	public void setThrottleConfiguration(ThrottleConfiguration value) { Object old = throttleConfiguration; throttleConfiguration = value; set("throttleConfiguration", old, value); }
	public AccessControlConfiguration getAccessControlConfiguration() { return accessControlConfiguration; }
	public void setAccessControlConfiguration(AccessControlConfiguration value) { Object old = accessControlConfiguration; accessControlConfiguration = value; set("accessControlConfiguration", old, value); }
	public RemoteControlConfiguration getRemoteControlConfiguration() { return remoteControlConfiguration; }
	public void setRemoteControlConfiguration(RemoteControlConfiguration value) { Object old = remoteControlConfiguration; remoteControlConfiguration = value; set("remoteControlConfiguration", old, value); }
	public BreakpointsConfiguration getBreakpointsConfiguration() { return breakpointsConfiguration; }
	public void setBreakpointsConfiguration(BreakpointsConfiguration value) { Object old = breakpointsConfiguration; breakpointsConfiguration = value; set("breakpointsConfiguration", old, value); }
	public SSLConfiguration getSslConfiguration() { return sslConfiguration; }
	/**
	 * The property name is sslConfiguration, matching the "Ssl" spelling of these accessors;
	 * ConfigurationImportExport's section names depend on that spelling.
	 */
	public void setSslConfiguration(SSLConfiguration value) { Object old = sslConfiguration; sslConfiguration = value; set("sslConfiguration", old, value); }
}
