/*
 * Builds the main window once, with menus, a tabbed desktop of session windows and a status line,
 * sized and placed from the startup configuration. The static frame field holds the built window
 * for getFrame and current. selectedFrame is written only through setSelectedFrame and is read by
 * the ActionSwitchboard. Closing the window runs the Quit action, which hands over to the
 * context's shutdown.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.StartupConfiguration;
import com.xk72.charles.gui.lib.*;
import com.xk72.charles.gui.menus.*;
import com.xk72.charles.gui.settings.*;

import java.awt.BorderLayout;
import java.awt.event.*;
import java.util.TreeSet;

import javax.swing.*;

/**
 * The main window: the menus, the desktop of session windows and a status line.
 */
public class CharlesFrame extends JFrame {
	/**
	 * The constructor sets this; until then getFrame throws and current returns null.
	 */
	private static CharlesFrame frame;

	public final CharlesDesktop desktop = new CharlesDesktop();
	/**
	 * A single space keeps the label one text line high while no status is shown.
	 */
	private final JLabel statusLine = new JLabel(" ");
	/**
	 * This field initializer receives this before the constructor body runs; ActionSwitchboard
	 * only stores the reference.
	 */
	private final ActionSwitchboard actionSwitchboard = new ActionSwitchboard(this);
	private CharlesInternalFrame selectedFrame;

	public final Action newSessionAction = new AbstractAction("New Session") {
		public void actionPerformed(ActionEvent e) {
			CharlesContext context = CharlesContext.getInstance();
			// The file manager's new session becomes the one the proxy records into.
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
			StartupConfiguration startup = CharlesContext.getInstance().getConfiguration().getStartupConfiguration();
			// The checkbox starts from the stored value; save() writes the choice, which only the
			// constructor reads, so it takes effect at the next start.
			JCheckBox fullscreen = new JCheckBox("Full screen from the next start", startup.isFullscreen());
			SettingsDialog.show(CharlesFrame.this, "Preferences", new SettingsPanel("User Interface") {
				{
					setLayout(PanelFactory.layout());
					add(fullscreen);
				}

				public boolean save() {
					startup.setFullscreen(fullscreen.isSelected());
					return true;
				}
			});
		}
	};

	public final Action aboutCharlesAction = new AbstractAction("About") {
		public void actionPerformed(ActionEvent e) {
			// The title carries the version name given at construction.
			JOptionPane.showMessageDialog(CharlesFrame.this, getTitle(), "About", JOptionPane.INFORMATION_MESSAGE);
		}
	};

	public final Action recordingSettingsAction = new AbstractAction("Recording Settings…") {
		public void actionPerformed(ActionEvent e) {
			SettingsDialog.show(CharlesFrame.this, "Recording Settings", new EngineSettings.RecordingPanel());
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
			SettingsDialog.show(CharlesFrame.this, "Access Control Settings", new EngineSettings.AccessControlPanel());
		}
	};

	public final Action externalProxySettingsAction = new AbstractAction("External Proxy Settings…") {
		public void actionPerformed(ActionEvent e) {
			SettingsDialog.show(CharlesFrame.this, "External Proxy Settings", new EngineSettings.ExternalProxyPanel());
		}
	};

	public final Action remoteControlSettingsAction = new AbstractAction("Web Interface Settings…") {
		public void actionPerformed(ActionEvent e) {
			SettingsDialog.show(CharlesFrame.this, "Web Interface Settings", new EngineSettings.WebInterfacePanel());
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
		// The window menu watches tabs being added and removed, and selection changes go to
		// DesktopSelectionListener.
		desktop.addContainerListener(windowMenu);
		desktop.addChangeListener(new DesktopSelectionListener(this));
		context.addShutdownHandler(new ExitHandler(this, context));
		getContentPane().add(desktop, BorderLayout.CENTER);
		getContentPane().add(statusLine, BorderLayout.SOUTH);
		// The close button does not dispose the window; windowClosing runs Quit instead, so
		// closing goes through the context's shutdown, where ExitHandler is registered.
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
			// Without saved bounds the window is 1000 by 700 and centred on the screen.
			setLocationRelativeTo(null);
		}
		if (startup.isMaximised()) {
			setExtendedState(MAXIMIZED_BOTH);
		}
		if (startup.isFullscreen()) {
			// setUndecorated works only while the frame is not displayable, which holds because it
			// has not been shown yet; the bounds then cover the whole screen of its graphics
			// configuration.
			setUndecorated(true);
			setBounds(getGraphicsConfiguration().getBounds());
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
		// setVisible comes first, and an iconified window is restored before it is raised and
		// focused.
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
	static void setSelectedFrame(CharlesFrame frame, CharlesInternalFrame selected) {
		// old is read before the overwrite so listeners get both values; Swing fires nothing when
		// the two are equal and not null.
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

	/** No key is made; every key is refused. */
	public void showLicenseFrame() {
		// Option 0 is Register; Cancel or closing the dialog shows nothing more.
		if (JOptionPane.showOptionDialog(this, new Object[] { "Name:", new JTextField(), "Key:", new JTextField() }, "Register", 0, JOptionPane.PLAIN_MESSAGE, null, new String[] { "Register", "Cancel" }, null) == 0) {
			CharlesContext.getInstance().info("This key is not valid.", "Register");
		}
	}

	public void showUnregisterFrame() {
		CharlesContext.getInstance().info("The proxy is not registered.", "Unregister");
	}

	public void showJavaDialog() {
		String text = "";
		for (String key : new TreeSet<>(System.getProperties().stringPropertyNames())) {
			// The TreeSet sorts the names; only java.* and os.* properties are listed, one "name =
			// value" per line.
			if (key.matches("(java|os)\\..*")) {
				text += key + " = " + System.getProperty(key) + "\n";
			}
		}
		JOptionPane.showMessageDialog(this, new JScrollPane(new JTextArea(text, 20, 70)), "About Java", JOptionPane.INFORMATION_MESSAGE);
	}

	public void showThrottleSettings() {
		SettingsDialog.show(this, "Throttle Settings", new EngineSettings.ThrottlePanel());
	}
}
