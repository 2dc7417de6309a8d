/*
 * Owns the proxy's server sockets. activate opens an HTTP listener, and a SOCKS one when enabled;
 * each accepts on its own daemon thread and hands every connection to the ProxyEngine on a further
 * thread. It watches for a replaced proxy configuration and, while active, for any event from the
 * current one, and restarts the listeners on either. The recording session and the throttling flag
 * are shared values that fire change events for observers, and execute runs a single transaction
 * through the same engine.
 */
package com.xk72.charles;

import com.xk72.charles.config.*;
import com.xk72.charles.model.*;
import com.xk72.proxy.http.ProxyEngine;

import java.beans.*;
import java.io.IOException;
import java.net.*;
import java.util.*;
import java.util.logging.*;

/**
 * The proxy's listening sockets, the session it records into and whether it throttles. The
 * listeners are restarted when the configured ports or switches change.
 */
public class ProxyManager implements PropertyChangeListener {
	private static final Logger LOG = Logger.getLogger("com.xk72.charles.ProxyManager");

	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
	private final CharlesConfiguration configuration;
	private ProxyConfiguration proxyConfiguration;
	private ServerSocket httpSocket;
	private ServerSocket socksSocket;
	private final List<Thread> listeners = new ArrayList<Thread>();
	/**
	 * Volatile, so reads on other threads see the latest write without taking the manager's lock.
	 */
	private volatile Session recordingSession;
	private volatile boolean throttling;
	private boolean active;
	private final ProxyEngine engine = new ProxyEngine(this);

	/**
	 * Only the configuration's proxyConfiguration property is watched here; listening on the
	 * section itself starts in activate.
	 */
	public ProxyManager(CharlesConfiguration configuration) {
		this.configuration = configuration;
		configuration.addPropertyChangeListener("proxyConfiguration", this);
	}

	public synchronized void activate() {
		proxyConfiguration = configuration.getProxyConfiguration();
		proxyConfiguration.addPropertyChangeListener(this);
		active = true;
		// Port 0 lets the system pick a free port, and getHttpPort then reports the port actually
		// bound. A failed bind leaves the socket null.
		httpSocket = listen(proxyConfiguration.isDynamicHTTPPort() ? 0 : proxyConfiguration.getPort(), false);
		if (proxyConfiguration.isEnableSOCKSProxy()) {
			socksSocket = listen(proxyConfiguration.isDynamicSOCKSPort() ? 0 : proxyConfiguration.getSOCKSPort(), true);
		}
	}

	/**
	 * Also works when already inactive: null sockets are skipped and close failures are ignored.
	 */
	public synchronized void deactivate() {
		if (proxyConfiguration != null) {
			proxyConfiguration.removePropertyChangeListener(this);
		}
		active = false;
		// Closing the sockets first makes each blocked accept throw, so the listener threads end
		// and the joins below can return.
		close(httpSocket);
		close(socksSocket);
		for (Thread listener : listeners) {
			try {
				listener.join(1000);
			} catch (InterruptedException e) {
				// Keeps the interrupt status. Once it is set, each later join throws at once, so
				// the remaining listeners are not waited for.
				Thread.currentThread().interrupt();
			}
		}
		listeners.clear();
		httpSocket = null;
		socksSocket = null;
	}

	public synchronized boolean isActive() {
		return active;
	}

	/**
	 * Returns -1 when not listening, either because the manager is inactive or because the bind
	 * failed.
	 */
	public synchronized int getHttpPort() {
		return httpSocket != null ? httpSocket.getLocalPort() : -1;
	}

	public synchronized int getSocksPort() {
		return socksSocket != null ? socksSocket.getLocalPort() : -1;
	}

	public int getPort() {
		return getHttpPort();
	}

	public Session getRecordingSession() {
		return recordingSession;
	}

	/**
	 * PropertyChangeSupport sends nothing when old and new are equal, so setting the current
	 * session again notifies no one.
	 */
	public void setRecordingSession(Session session) {
		Session old = recordingSession;
		recordingSession = session;
		changes.firePropertyChange("recordingSession", old, session);
	}

	public boolean isThrottling() {
		return throttling;
	}

	public void setThrottling(boolean throttling) {
		boolean old = this.throttling;
		this.throttling = throttling;
		// Setting true twice fires one event, since the second call has old and new both true.
		changes.firePropertyChange("throttling", old, throttling);
	}

	public void addPropertyChangeListener(String name, PropertyChangeListener listener) {
		changes.addPropertyChangeListener(name, listener);
	}

	public void addListener(PropertyChangeListener listener) {
		changes.addPropertyChangeListener(listener);
	}

	/**
	 * A change of the ports or switches, or a new proxy configuration, restarts the listeners.
	 */
	@Override
	public synchronized void propertyChange(PropertyChangeEvent event) {
		// An event while inactive is ignored. Otherwise the restart reads the configuration afresh
		// and moves the section listener to the current ProxyConfiguration.
		if (active) {
			deactivate();
			activate();
		}
	}

	/**
	 * On failure the error is logged and passed to the context's status prompt when a context
	 * exists, and null is returned instead of throwing.
	 */
	private ServerSocket listen(int port, final boolean socks) {
		try {
			final ServerSocket serverSocket = new ServerSocket(port);
			Thread thread = new Thread(() -> accept(serverSocket, socks), (socks ? "SOCKS" : "HTTP") + " listener " + serverSocket.getLocalPort());
			thread.setDaemon(true);
			thread.start();
			listeners.add(thread);
			return serverSocket;
		} catch (IOException e) {
			LOG.log(Level.WARNING, "Failed to listen on port " + port + ": " + e, e);
			CharlesContext context = CharlesContext.getInstance();
			if (context != null) {
				context.status("Failed to listen on port " + port + ": " + e.getMessage());
			}
			return null;
		}
	}

	private void accept(ServerSocket serverSocket, boolean socks) {
		// After the socket is closed, the IOException from accept ends the loop through this
		// check; while the socket is open, the loop just tries again.
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				Thread thread = new Thread(() -> handle(socket, socks), "Proxy connection " + socket.getRemoteSocketAddress());
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	/**
	 * Performs t's request, fills in its response and times; records nothing.
	 */
	public Transaction execute(Transaction t) throws IOException {
		return engine.execute(t);
	}

	private void handle(Socket socket, boolean socks) {
		try {
			engine.handle(socket, socks);
		} catch (IOException e) {
			LOG.log(Level.FINE, "Connection failed", e);
		} finally {
			// The socket is closed whether the engine returns or throws.
			close(socket);
		}
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
