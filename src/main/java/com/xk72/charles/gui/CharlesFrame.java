package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.StartupConfiguration;
import com.xk72.charles.gui.lib.CharlesInternalFrame;
import com.xk72.charles.gui.menus.AbstractWindowMenu;
import com.xk72.charles.gui.menus.EditMenu;
import com.xk72.charles.gui.menus.FileMenu;
import com.xk72.charles.gui.menus.HelpMenu;
import com.xk72.charles.gui.menus.ProxyMenu;
import com.xk72.charles.gui.settings.ProxySettingsPanel;
import com.xk72.charles.gui.settings.SSLSettingsPanel;
import com.xk72.charles.gui.settings.SettingsDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;

/**
 * The main window: the menus, the desktop of session windows and a status line.
 */
public class CharlesFrame extends JFrame {
	private static CharlesFrame frame;

	public final CharlesDesktop desktop = new CharlesDesktop();
	private final JLabel statusLine = new JLabel(" ");
	private final ActionSwitchboard actionSwitchboard = new ActionSwitchboard(this);
	private CharlesInternalFrame selectedFrame;

	public final Action newSessionAction = new AbstractAction("New Session") {
		public void actionPerformed(ActionEvent e) {
			CharlesContext context = CharlesContext.getInstance();
			context.getProxyManager().setRecordingSession(context.getFileManager().newSession());
		}
	};

	public final Action quitAction = new AbstractAction("Quit") {
		public void actionPerformed(ActionEvent e) {
			CharlesContext.getInstance().shutdown(false);
		}
	};

	public final Action preferencesAction = new AbstractAction("Preferences…") {
		public void actionPerformed(ActionEvent e) {
			throw new UnsupportedOperationException("part H");
		}
	};

	public final Action aboutCharlesAction = new AbstractAction("About") {
		public void actionPerformed(ActionEvent e) {
			throw new UnsupportedOperationException("part H");
		}
	};

	public final Action recordingSettingsAction = new AbstractAction("Recording Settings…") {
		public void actionPerformed(ActionEvent e) {
			throw new UnsupportedOperationException("part P");
		}
	};

	public final Action proxySettingsAction = new AbstractAction("Proxy Settings…") {
		public void actionPerformed(ActionEvent e) {
			SettingsDialog.show(CharlesFrame.this, "Proxy Settings", new ProxySettingsPanel().getPanels());
		}
	};

	public final Action sslSettingsAction = new AbstractAction("SSL Proxying Settings…") {
		public void actionPerformed(ActionEvent e) {
			SettingsDialog.show(CharlesFrame.this, "SSL Proxying Settings", new SSLSettingsPanel());
		}
	};

	public final Action accessControlSettingsAction = new AbstractAction("Access Control Settings…") {
		public void actionPerformed(ActionEvent e) {
			throw new UnsupportedOperationException("part P");
		}
	};

	public final Action externalProxySettingsAction = new AbstractAction("External Proxy Settings…") {
		public void actionPerformed(ActionEvent e) {
			throw new UnsupportedOperationException("part P");
		}
	};

	public final Action remoteControlSettingsAction = new AbstractAction("Web Interface Settings…") {
		public void actionPerformed(ActionEvent e) {
			throw new UnsupportedOperationException("part P");
		}
	};

	public CharlesFrame(CharlesContext context) {
		super("Web Debugging Proxy " + context.getVersionName());
		frame = this;
		AbstractWindowMenu windowMenu = new AbstractWindowMenu("Window") {};
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(new FileMenu("File", this));
		menuBar.add(new EditMenu("Edit", this));
		menuBar.add(new ProxyMenu("Proxy", this));
		menuBar.add(windowMenu);
		menuBar.add(new HelpMenu("Help", this));
		setJMenuBar(menuBar);
		desktop.addContainerListener(windowMenu);
		desktop.addChangeListener(new DesktopSelectionListener(this));
		context.addShutdownHandler(new ExitHandler(this, context));
		getContentPane().add(desktop, BorderLayout.CENTER);
		getContentPane().add(statusLine, BorderLayout.SOUTH);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				quitAction.actionPerformed(new ActionEvent(CharlesFrame.this, ActionEvent.ACTION_PERFORMED, null));
			}
		});
		StartupConfiguration startup = context.getConfiguration().getStartupConfiguration();
		if (startup.getMainWindow() != null) {
			setBounds(startup.getMainWindow());
		} else {
			setSize(1000, 700);
			setLocationRelativeTo(null);
		}
		if (startup.isMaximised()) {
			setExtendedState(MAXIMIZED_BOTH);
		}
	}

	public static CharlesFrame getFrame() throws NoCharlesFrameException {
		if (frame == null) {
			throw new NoCharlesFrameException();
		}
		return frame;
	}

	/**
	 * The main window, or null before it opens.
	 */
	static CharlesFrame current() {
		return frame;
	}

	public void bringToFront() {
		setVisible(true);
		if (getState() == ICONIFIED) {
			setState(NORMAL);
		}
		toFront();
		requestFocus();
	}

	public CharlesInternalFrame getSelectedFrame() {
		return selectedFrame;
	}

	/**
	 * Records the desktop's selection and tells the frame's listeners ("selectedFrame").
	 */
	static void access$800(CharlesFrame frame, CharlesInternalFrame selected) {
		CharlesInternalFrame old = frame.selectedFrame;
		frame.selectedFrame = selected;
		frame.firePropertyChange("selectedFrame", old, selected);
	}

	public ActionSwitchboard getActionSwitchboard() {
		return actionSwitchboard;
	}

	public void status(String message) {
		statusLine.setText(message);
	}

	public void showLicenseFrame() {
		throw new UnsupportedOperationException("part H");
	}

	public void showUnregisterFrame() {
		throw new UnsupportedOperationException("part H");
	}

	public void showJavaDialog() {
		throw new UnsupportedOperationException("part H");
	}

	public void showThrottleSettings() {
		throw new UnsupportedOperationException("part P");
	}
}
