/*
 * Supplies the Swing variant of the application context: GUI services, a certificate loader with a
 * GUI, a file manager and a session manager. User-facing messages are routed onto the event
 * dispatch thread through EDTUtils.runAndWait for error, info and options, and through invokeLater
 * for status. initialize calls the superclass setup before reading the configuration that seeds
 * the session manager's focus hosts.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.FileManager;
import com.xk72.charles.FileManagerImpl;
import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.gui.services.GUIContextServices;
import com.xk72.charles.gui.session.SessionManager;
import com.xk72.charles.gui.ssl.PKCS12CertificateLoaderWithGUI;
import com.xk72.charles.services.ContextServices;

import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public final class GUIContext extends com.xk72.charles.CharlesContext {
	private static final Logger LOG = Logger.getLogger("com.xk72.charles.gui.CharlesGUIContext");

	SplashWindow splashWindow;

	SessionManager sessionManager;

	/**
	 * Held by options, so concurrent callers bring up their prompts one after another.
	 */
	private final Object lock = new Object();

	/**
	 * Casts the shared static instance; this throws ClassCastException if the context was created
	 * as some other subclass.
	 */
	public static GUIContext getInstance() {
		return (GUIContext) CharlesContext.instance;
	}

	final void launchInitialization() {
		com.xk72.charles.gui.lib.EDTUtils.runAndWait(new InitTask(this));
	}

	final void openFrameLater() {
		SwingUtilities.invokeLater(new MainWindowOpener(this));
	}

	final SplashWindow getSplashWindow() {
		return splashWindow;
	}

	@Override
	protected final void initialize()
	{
		super.initialize();

		// create session manager
		sessionManager = new SessionManager();

		final CharlesConfiguration config = getConfiguration();
		sessionManager.setFocusHosts(config.getFocusConfiguration().getHosts());

		// Only the initial focus hosts are set here. Later focusConfiguration changes go to
		// FocusConfigListener, which is given this context.
		config.addPropertyChangeListener("focusConfiguration", new FocusConfigListener(this));
	}

	@Override
    protected final ContextServices createServices() {
		return new GUIContextServices();
	}

	@Override
    protected final void installCertificateLoader() {
        setCertificateLoader(new PKCS12CertificateLoaderWithGUI());
    }

	@Override
    public final void activate() {
		try {
			CharlesFrame.getFrame().bringToFront();
		} catch ( NoCharlesFrameException e ) {
			// With no main frame, activation does nothing except log a warning.
			LOG.warning("No CharlesFrame found in activate()");
		}
	}

	@Override
	public final void error(final String message, final String title, Throwable t) {
		com.xk72.charles.gui.lib.EDTUtils.runAndWait(new ErrorNotifier(this, title, t, message));
	}

	@Override
	public final void info(final String message, final String title) {
		com.xk72.charles.gui.lib.EDTUtils.runAndWait(new InfoNotifier(this, title, message));
	}

	@Override
	public final void status(final String message) {
		SwingUtilities.invokeLater(new StatusUpdater(this, message));
	}

	@Override
	public final int options(final String title, final String message, final String heading, final int messageType, final String[] options, final String defaultSelection) {
		synchronized (lock) {
			// The one-element array is how OptionsPrompt reports the chosen index back. It starts
			// at 0, and that value is returned if the prompt never writes to it.
			final int[] result = new int[1];
			com.xk72.charles.gui.lib.EDTUtils.runAndWait(new OptionsPrompt(this, heading, result, title, message, messageType, options, defaultSelection));

			return result[0];
		}
	}

	public final SessionManager getSessionManager() {
		return sessionManager;
	}

    @Override
    protected final FileManager createFileManager() {
        return new FileManagerImpl();
    }
}
