/*
 * Front ends subclass this: initialize loads the configuration, builds the file manager through a
 * hook, starts the ProxyManager, and then asks the subclass for services and a certificate loader.
 * Other code reaches the context through the static instance, which is set by whichever context
 * was constructed last. Error, info, status and options messages go to the abstract prompt
 * methods, and saveConfig uses error when saving fails. shutdown runs the registered handlers, any
 * of which can veto it, before it reverts proxy settings, saves the configuration and exits.
 */
package com.xk72.charles;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.gui.VersionChecker;
import com.xk72.charles.services.ContextServices;
import com.xk72.charles.ssl.SSLManager;
import com.xk72.charles.tools.breakpoints.BreakpointsTool;

import java.io.IOException;
import java.util.*;

/**
 * The running program: its configuration, proxy, file manager, tools and the user prompts that each
 * front end implements.
 */
public abstract class CharlesContext {
	/**
	 * Null until a subclass constructor runs, so getInstance returns null before then, and
	 * ProxyManager's error reporting checks for that.
	 */
	protected static CharlesContext instance;

	private static final String VERSION = "4.6.8";

	private CharlesConfiguration configuration;
	private ProxyManager proxyManager;
	private FileManager fileManager;
	private List<Object> proxyTools;
	private ContextServices services;
	private Object certificateLoader;
	private SSLManager sslManager;
	private final List<ShutdownHandler> shutdownHandlers = new ArrayList<ShutdownHandler>();

	/**
	 * The context created last is the running one.
	 */
	protected CharlesContext() {
		instance = this;
	}

	public static CharlesContext getInstance() {
		return instance;
	}

	public CharlesConfiguration getConfiguration() {
		return configuration;
	}

	public ProxyManager getProxyManager() {
		return proxyManager;
	}

	public FileManager getFileManager() {
		return fileManager;
	}

	public String getVersionName() {
		return VERSION;
	}

	public ResourceBundle getBundle() {
		return ResourceBundle.getBundle("com.xk72.charles.charles");
	}

	/**
	 * Created on the first call; the lock makes concurrent first calls share one SSLManager.
	 */
	public synchronized SSLManager getSSLManager() {
		if (sslManager == null) {
			sslManager = new SSLManager();
		}
		return sslManager;
	}

	public void checkForUpdates() {
		VersionChecker.checkForUpdates();
	}

	public void saveConfig() {
		try {
			ConfigurationManager.saveConfig(configuration);
		} catch (IOException e) {
			error("Failed to save configuration: " + e.getMessage(), "Configuration", e);
		}
	}

	public void error(String message) {
		error(message, "Error", null);
	}

	public abstract void error(String message, String title, Throwable t);

	public abstract void info(String message, String title);

	public abstract void status(String message);

	public abstract int options(String title, String message, String heading, int messageType, String[] options, String defaultSelection);

	public abstract void activate();

	public <T> T getTool(Class<T> type) {
		// Needs initialize to have run, or proxyTools is null. Null separators never match because
		// isInstance(null) is false, and when no tool matches the result is null.
		for (Object tool : proxyTools) {
			if (type.isInstance(tool)) {
				return type.cast(tool);
			}
		}
		return null;
	}

	/**
	 * A null entry marks a separator.
	 */
	public List<Object> getProxyTools() {
		return proxyTools;
	}

	/**
	 * The order matters: ProxyManager needs the loaded configuration, and the services and
	 * certificate loader hooks run last so they can use the configuration, file manager and
	 * running proxy.
	 */
	protected void initialize() {
		configuration = ConfigurationManager.loadConfig();
		fileManager = createFileManager();
		proxyManager = new ProxyManager(configuration);
		proxyManager.activate();
		proxyTools = new ArrayList<Object>(Arrays.asList(new BreakpointsTool(this)));
		services = createServices();
		installCertificateLoader();
	}

	protected abstract ContextServices createServices();

	protected abstract void installCertificateLoader();

	protected abstract FileManager createFileManager();

	protected void setCertificateLoader(Object certificateLoader) {
		this.certificateLoader = certificateLoader;
	}

	public void addShutdownHandler(ShutdownHandler handler) {
		shutdownHandlers.add(handler);
	}

	public void shutdown(boolean force) {
		// Iterates over a copy so that a handler which adds or removes handlers doesn't break the
		// loop.
		for (ShutdownHandler handler : new ArrayList<ShutdownHandler>(shutdownHandlers)) {
			// A handler returning false stops the shutdown here: nothing is reverted or saved, and
			// the program keeps running.
			if (!handler.shutdown(force)) {
				return;
			}
		}
		ProxySettingsHelper.revertProxySettings();
		saveConfig();
		System.exit(0);
	}
}
