/*
 * Gates each proxied request: while active, a request whose host matches a configured breakpoint
 * location waits on a dialog offering Execute or Abort. Changing active fires an "active" event to
 * tool listeners, and the action opens the breakpoint settings panel.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.settings.*;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.http.ProxyEngine;

import java.awt.Toolkit;
import java.awt.event.*;
import java.beans.*;

import javax.swing.*;

/**
 * Holds requests that match a breakpoint location until the user executes or aborts them.
 */
public class BreakpointsTool implements IBreakpointsTool {
	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
	private final CharlesContext context;
	private boolean active;

	private final Action action = new AbstractAction("Breakpoint Settings…") {
		public void actionPerformed(ActionEvent e) {
			SettingsDialog.show(null, "Breakpoint Settings", new EngineSettings.BreakpointsPanel());
		}
	};

	public BreakpointsTool(CharlesContext context) {
		this.context = context;
	}

	/**
	 * False when the request matches a location while active and the user aborts it.
	 */
	public boolean allow(Transaction t) {
		// Only the first matching location prompts; while inactive nothing matches, so every
		// request is allowed.
		for (String location : context.getConfiguration().getBreakpointsConfiguration().getLocations()) {
			if (active && ProxyEngine.glob(location, t.getHost())) {
				// Index 0 is Execute; any other returned index aborts.
				return context.options("Breakpoint", t.getMethod() + " " + t.getURL(), null, JOptionPane.QUESTION_MESSAGE, new String[] { "Execute", "Abort" }, "Execute") == 0;
			}
		}
		return true;
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public void setActive(boolean active) {
		boolean old = this.active;
		this.active = active;
		// PropertyChangeSupport drops the event when the value does not actually change.
		changes.firePropertyChange("active", old, active);
	}

	@Override
	public void addToolListener(PropertyChangeListener listener) {
		changes.addPropertyChangeListener(listener);
	}

	@Override
	public Action getAction() {
		return action;
	}

	@Override
	public KeyStroke getAccelerator() {
		// Shift plus the platform menu key plus K.
		return KeyStroke.getKeyStroke(KeyEvent.VK_K, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | ActionEvent.SHIFT_MASK);
	}
}
