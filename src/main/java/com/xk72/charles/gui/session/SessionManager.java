package com.xk72.charles.gui.session;

import com.xk72.charles.*;
import com.xk72.charles.gui.*;
import com.xk72.charles.gui.lib.*;
import com.xk72.charles.model.Session;

import java.io.File;
import java.util.List;

/**
 * Opens a session window in the main window for each session created or opened.
 */
public class SessionManager implements SessionListener {
	private List<String> focusHosts;

	public SessionManager() {
		// Registered in the constructor, so this manager hears about every session from then on.
		CharlesContext.getInstance().getFileManager().addSessionListener(this);
	}

	@Override
	public void sessionCreated(Session session) {
		open(session, null);
	}

	@Override
	public void sessionOpened(Session session) {
		open(session, null);
	}

	@Override
	public void sessionOpened(Session session, File file) {
		open(session, file);
	}

	/**
	 * Runs on the event thread and waits for it to finish. Without a main window, the session gets
	 * no window.
	 */
	private void open(final Session session, final File file) {
		EDTUtils.runAndWait(() -> {
			try {
				CharlesFrame.getFrame().desktop.addFrame(new SessionFrame(this, session, file));
			} catch (NoCharlesFrameException e) {
				// no window to open it in
			}
		});
	}

	List<String> getFocusHosts() {
		return focusHosts;
	}

	/**
	 * With hosts, the session trees put every other host under one "Other Hosts" node.
	 */
	public void setFocusHosts(List<String> hosts) {
		// Stored before the rebuilds, since each frame reads it back through getFocusHosts while
		// adding nodes.
		focusHosts = hosts;
		EDTUtils.runAndWait(() -> {
			try {
				for (CharlesInternalFrame frame : CharlesFrame.getFrame().desktop.getAllFrames()) {
					if (frame instanceof SessionFrame) {
						((SessionFrame) frame).rebuild();
					}
				}
			} catch (NoCharlesFrameException e) {
				// no windows yet
			}
		});
	}
}
