/*
 * Pushes the proxy's listening HTTP and SOCKS ports into the Windows, Mac OS X and browser proxy
 * settings, and restores those settings on shutdown. The proxyActive flag links the two:
 * applyAtStartup sets it only when a port is listening, and revertProxySettings restores platform
 * settings only while it is set.
 */
package com.xk72.charles;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.config.ProxyConfiguration.IntegrationConfiguration;
import com.xk72.charles.gui.transaction.viewers.protobuf.MacProxySupport;
import com.xk72.charles.mozilla.MozillaProxySettings;
import com.xk72.charles.win32.WindowsPlatform;
import com.xk72.util.FileSaver;
import com.xk72.util.XMLSerialization;

import java.io.File;
import java.io.IOException;

/**
 * Manages OS proxy settings. At startup, if the proxy is listening on a port, applies the
 * configured Windows, Mac OS X and Firefox proxy settings that are enabled at startup.
 * <p>
 * On termination, we revert proxy settings.
 * <p>
 * Also writes a configuration to a file as XML.
 */
public class ProxySettingsHelper implements FileSaver {
	/**
	 * Shared static state, cleared again by revertProxySettings after a restore.
	 */
	static boolean proxyActive = false;

	private CharlesConfiguration configuration;

	public ProxySettingsHelper() {
	}

	ProxySettingsHelper(CharlesConfiguration configuration) {
		this.configuration = configuration;
	}

	@Override
	public final void save(File f) throws IOException {
		XMLSerialization.write(f, configuration);
	}

	/**
	 * A port value of -1 means that protocol is not listening; startup integration is skipped only
	 * when both are -1.
	 */
	public static void applyAtStartup() {
		CharlesContext context = CharlesContext.getInstance();
		ProxyConfiguration configuration = context.getConfiguration().getProxyConfiguration();
		int httpPort = context.getProxyManager().getHttpPort();
		int socksPort = context.getProxyManager().getSocksPort();
		// only change the proxy settings if the proxy is listening on a port
		if (httpPort == -1 && socksPort == -1) {
			return;
		}
		proxyActive = true;
		if (configuration.getWindowsConfiguration().isEnableAtStartup()) {
			enableWindowsProxy();
		}
		if (configuration.getMacOSXConfiguration().isEnableAtStartup()) {
			enableMacProxy();
		}
		if (configuration.getMozillaFirefoxConfiguration().isEnableAtStartup()) {
			// false means no confirmation is requested when this runs at startup.
			enableFirefoxProxy(false);
		}
	}

	/**
	 * Each platform is restored only if it reports that a proxy is set. The proxy manager is
	 * deactivated whether or not proxyActive was set.
	 */
	public static void revertProxySettings() {
		if (proxyActive) {
			if (WindowsPlatform.isProxySet()) {
				WindowsPlatform.restoreProxySettings();
			}
			if (MacProxySupport.isMacOSX()) {
				if (MacProxySupport.getInstance().isProxySet()) {
					MacProxySupport.getInstance().restoreProxySettings();
				}
			}
			if (MozillaProxySettings.isProxySet()) {
				MozillaProxySettings.restoreProxySettings();
			}
			proxyActive = false;
		}
		CharlesContext context = CharlesContext.getInstance();
		if (context.getProxyManager().isActive()) {
			context.getProxyManager().deactivate();
		}
	}

	/**
	 * Returns false without any change when the Windows platform support is not available.
	 * Otherwise -1 is passed for each protocol that is turned off or not listening, and the result
	 * is true if at least one real port was passed; for example, HTTP on 8888 with SOCKS off gives
	 * setProxy(8888, -1, ...) and true.
	 */
	public static boolean enableWindowsProxy() {
		if (WindowsPlatform.isAvailable()) {
			CharlesContext context = CharlesContext.getInstance();
			final ProxyConfiguration configuration = context.getConfiguration().getProxyConfiguration();
			final IntegrationConfiguration integrationConfiguration = configuration.getWindowsConfiguration();
			int httpPort = -1;
			int socksPort = -1;
			if (integrationConfiguration.isUseHTTP()) {
				httpPort = context.getProxyManager().getHttpPort();
			}
			if (integrationConfiguration.isUseSOCKS()) {
				socksPort = context.getProxyManager().getSocksPort();
			}
			WindowsPlatform.setProxy(httpPort, socksPort, configuration.getBypassDomains());
			return httpPort != -1 || socksPort != -1;
		} else {
			return false;
		}
	}

	/**
	 * Works the same way as enableWindowsProxy, but with the Mac OS X settings and only when
	 * running on Mac OS X.
	 */
	public static boolean enableMacProxy() {
		if (MacProxySupport.isMacOSX()) {
			CharlesContext context = CharlesContext.getInstance();
			final ProxyConfiguration configuration = context.getConfiguration().getProxyConfiguration();
			final IntegrationConfiguration integrationConfiguration = configuration.getMacOSXConfiguration();
			int httpPort = -1;
			int socksPort = -1;
			if (integrationConfiguration.isUseHTTP()) {
				httpPort = context.getProxyManager().getHttpPort();
			}
			if (integrationConfiguration.isUseSOCKS()) {
				socksPort = context.getProxyManager().getSocksPort();
			}
			MacProxySupport.getInstance().setProxy(httpPort, socksPort, configuration.getBypassDomains());
			return httpPort != -1 || socksPort != -1;
		} else {
			return false;
		}
	}

	/**
	 * Has no platform check, so it always calls setProxy; the result is true only if at least one
	 * real port was passed.
	 */
	public static boolean enableFirefoxProxy(boolean showConfirmation) {
		CharlesContext context = CharlesContext.getInstance();
		final ProxyConfiguration configuration = context.getConfiguration().getProxyConfiguration();
		final IntegrationConfiguration integrationConfiguration = configuration.getMozillaFirefoxConfiguration();
		int httpPort = -1;
		int socksPort = -1;
		if (integrationConfiguration.isUseHTTP()) {
			httpPort = context.getProxyManager().getHttpPort();
		}
		if (integrationConfiguration.isUseSOCKS()) {
			socksPort = context.getProxyManager().getSocksPort();
		}
		MozillaProxySettings.setProxy(httpPort, socksPort, configuration.getBypassDomains(), showConfirmation);
		return httpPort != -1 || socksPort != -1;
	}
}
