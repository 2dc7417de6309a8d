/*
 * Runs at shutdown in a fixed order. First it tries to close every internal frame on the desktop.
 * Then it writes the window geometry, the maximised state and the last file chooser directory into
 * the startup configuration. Last, it removes the tray icon and unregisters hotkeys. Returning
 * false cancels the shutdown; that happens only when a frame vetoes closing and force is not set.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ShutdownHandler;
import com.xk72.charles.config.StartupConfiguration;
import com.xk72.charles.gui.lib.CharlesInternalFrame;
import com.xk72.charles.gui.lib.FileChoosers;
import com.xk72.charles.win32.gui.Win32HotkeyUtils;

import java.awt.Rectangle;
import java.beans.PropertyVetoException;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

final class ExitHandler implements ShutdownHandler {
	private CharlesContext context;
	private CharlesFrame frame;

	ExitHandler(final CharlesFrame frame, final CharlesContext context) {
		this.frame = frame;
		this.context = context;
	}

	@Override
	public final boolean shutdown(final boolean force) {
		final List frames = frame.desktop.getAllFrames();
		for ( int i = 0; i < frames.size(); i++ ) {
			final CharlesInternalFrame desktopFrame = (CharlesInternalFrame) frames.get(i);
			try {
				desktopFrame.setClosed(true);
			} catch (PropertyVetoException e) {
				if ( force ) {
					// When forced, stepping i back makes the next pass of the loop retry the same
					// frame instead of moving on to the next one.
					i--;
				} else {
					// When not forced, the first veto cancels shutdown, and frames closed before
					// it stay closed.
					return false;
				}
			}
		}

		// save configuration
		final StartupConfiguration startupConfig = context.getConfiguration().getStartupConfiguration();
		try {
			// Geometry is saved only outside full-screen mode. Bounds are saved only in the NORMAL
			// state, so a maximised window keeps its earlier restored bounds. Any other state,
			// such as iconified, leaves the configuration unchanged.
			if ( !startupConfig.isFullscreen() ) {
				if ( frame.getExtendedState() == JFrame.NORMAL ) {
					startupConfig.setMainWindow(new Rectangle(frame.getX(), frame.getY(), frame.getWidth(), frame.getHeight()));
					startupConfig.setMaximised(false);
				} else if ( frame.getExtendedState() == JFrame.MAXIMIZED_BOTH ) {
					startupConfig.setMaximised(true);
				}
			}
    	} catch ( NoSuchMethodError ignore ) {
    		// If isFullscreen or getExtendedState is missing at runtime, the bounds are saved as
    		// though the window were in its normal state.
    		startupConfig.setMainWindow(new Rectangle(frame.getX(), frame.getY(), frame.getWidth(), frame.getHeight()));
    		startupConfig.setMaximised(false);
    	}
		final JFileChooser lastChooser = FileChoosers.getLastChooser();
		if ( lastChooser != null ) {
			startupConfig.setCurrentDirectory(lastChooser.getCurrentDirectory().getPath());
		}

        TrayIcons.removeTrayIcon(frame);
        Win32HotkeyUtils.unregisterHotkeys();

		return true;
	}
}
