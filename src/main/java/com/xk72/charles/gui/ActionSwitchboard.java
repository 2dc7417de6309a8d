/*
 * Holds the menu actions that act on the selected tab. Each action looks the tab up through
 * sessionFrame() and does nothing when it is not a session window. Save, Save As and Export all
 * write through save(), and the three find actions share the last search text in findText.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.FileChoosers;
import com.xk72.charles.gui.session.*;
import com.xk72.charles.lib.ExtensionFileFilter;

import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.io.File;

import javax.swing.*;

/**
 * The actions that act on the selected session window.
 */
public class ActionSwitchboard {
	/**
	 * These are parallel arrays: index i pairs an extension with its filter name, so both arrays
	 * need the same length.
	 */
	private static final String[] EXPORT_EXTENSIONS = { "xml", "har", "trace", "csv", "chls" };
	private static final String[] EXPORT_NAMES = { "XML Session File", "HTTP Archive", "HTTP Trace File", "Comma Separated File", "Session File" };

	private final CharlesFrame frame;

	public final Action clearSessionAction = new AbstractAction("Clear Session") {
		public void actionPerformed(ActionEvent e) {
			SessionFrame sessionFrame = sessionFrame();
			if (sessionFrame != null) {
				sessionFrame.getSession().clear();
			}
		}
	};

	public final Action closeAction = new AbstractAction("Close") {
		public void actionPerformed(ActionEvent e) {
			if (frame.getSelectedFrame() != null) {
				try {
					// A vetoed close leaves the frame open; an accepted one makes the desktop drop
					// its tab.
					frame.getSelectedFrame().setClosed(true);
				} catch (PropertyVetoException ex) {
					// stays open
				}
			}
		}
	};

	public final Action saveAction = new AbstractAction("Save") {
		public void actionPerformed(ActionEvent e) {
			SessionFrame sessionFrame = sessionFrame();
			// Without a known file, or without a session window, this falls through to Save As,
			// which itself does nothing when no session window is selected.
			if (sessionFrame != null && sessionFrame.getFile() != null) {
				save(sessionFrame, sessionFrame.getFile());
			} else {
				saveAsAction.actionPerformed(e);
			}
		}
	};

	public final Action saveAsAction = new AbstractAction("Save As…") {
		public void actionPerformed(ActionEvent e) {
			SessionFrame sessionFrame = sessionFrame();
			if (sessionFrame != null) {
				JFileChooser chooser = FileChoosers.chooser("Save Session", new ExtensionFileFilter("chls", "Session File"));
				if (chooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
					// A .chls extension is added only to names without a dot; setFile runs only
					// after a successful save, so a failed save keeps the earlier file.
					File file = withExtension(chooser.getSelectedFile(), "chls");
					if (save(sessionFrame, file)) {
						sessionFrame.setFile(file);
					}
				}
			}
		}
	};

	public final Action exportAction = new AbstractAction("Export…") {
		public void actionPerformed(ActionEvent e) {
			SessionFrame sessionFrame = sessionFrame();
			if (sessionFrame != null) {
				ExtensionFileFilter[] filters = new ExtensionFileFilter[EXPORT_EXTENSIONS.length];
				for (int i = 0; i < filters.length; i++) {
					filters[i] = new ExtensionFileFilter(EXPORT_EXTENSIONS[i], EXPORT_NAMES[i]);
				}
				JFileChooser chooser = FileChoosers.chooser("Export Session", filters);
				if (chooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
					File file = chooser.getSelectedFile();
					// The extension comes from the filter left selected; with any other filter the
					// name stays as typed. The frame's file is not changed, so Save still writes
					// the earlier file.
					for (int i = 0; i < filters.length; i++) {
						if (chooser.getFileFilter() == filters[i]) {
							file = withExtension(file, EXPORT_EXTENSIONS[i]);
						}
					}
					save(sessionFrame, file);
				}
			}
		}
	};

	public final Action findAction = new AbstractAction("Find…") {
		public void actionPerformed(ActionEvent e) {
			// The dialog is prefilled with the last search; Cancel gives null and an empty entry
			// is ignored, so both keep the old text.
			String text = JOptionPane.showInputDialog(frame, "Find in URLs, headers and bodies:", findText);
			if (text != null && !text.isEmpty()) {
				findText = text;
				find(1);
			}
		}
	};

	public final Action findNextAction = new AbstractAction("Find Next") {
		public void actionPerformed(ActionEvent e) {
			find(1);
		}
	};

	public final Action findPreviousAction = new AbstractAction("Find Previous") {
		public void actionPerformed(ActionEvent e) {
			find(-1);
		}
	};

	public final Action composeAction = new AbstractAction("Compose…") {
		public void actionPerformed(ActionEvent e) {
			if (sessionFrame() != null) {
				SessionActions.compose(sessionFrame());
			}
		}
	};

	private String findText;

	ActionSwitchboard(CharlesFrame frame) {
		this.frame = frame;
	}

	private SessionFrame sessionFrame() {
		return frame.getSelectedFrame() instanceof SessionFrame ? (SessionFrame) frame.getSelectedFrame() : null;
	}

	private void find(int step) {
		if (findText == null) {
			// With no text yet, the Find prompt runs first and searches forward if it is given
			// text.
			findAction.actionPerformed(null);
		} else if (sessionFrame() != null) {
			SessionActions.find(sessionFrame(), findText, step);
		}
	}

	private static File withExtension(File file, String extension) {
		// Only the name is checked: dump becomes dump.chls, dump.txt stays, and a dot in a parent
		// directory does not count.
		return file.getName().indexOf('.') == -1 ? new File(file.getPath() + "." + extension) : file;
	}

	private boolean save(SessionFrame sessionFrame, File file) {
		try {
			// Returns true only when the file manager reports success; a false return or a thrown
			// failure is shown as an error message instead.
			if (CharlesContext.getInstance().getFileManager().saveSession(sessionFrame.getSession(), file)) {
				return true;
			}
			CharlesContext.getInstance().error("No format saves files named " + file.getName(), "Save Session", null);
		} catch (Exception e) {
			CharlesContext.getInstance().error("Failed to save " + file + ": " + e, "Save Session", e);
		}
		return false;
	}
}
