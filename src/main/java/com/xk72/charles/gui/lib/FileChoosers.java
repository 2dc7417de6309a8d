/*
 * Every chooser is built through one method, and that chooser becomes the remembered last one. The
 * open and save helpers layer selection handling on top of it.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.CharlesContext;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Shows open and save choosers and remembers the last one, whose folder is saved on quit.
 */
public final class FileChoosers {
	/**
	 * Shared static state: each call to chooser replaces it, and its current folder seeds the next
	 * chooser.
	 */
	private static JFileChooser lastChooser;

	private FileChoosers() {
	}

	public static JFileChooser getLastChooser() {
		return lastChooser;
	}

	public static JFileChooser chooser(String title, FileFilter... filters) {
		// The start folder is the last chooser's current directory if there is one; otherwise it
		// is the startup configuration's saved directory.
		JFileChooser chooser = new JFileChooser(lastChooser != null ? lastChooser.getCurrentDirectory().getPath() : CharlesContext.getInstance().getConfiguration().getStartupConfiguration().getCurrentDirectory());
		chooser.setDialogTitle(title);
		for (FileFilter filter : filters) {
			chooser.addChoosableFileFilter(filter);
		}
		// The first filter becomes the active one. With no filters, the chooser keeps its default
		// filter.
		if (filters.length > 0) {
			chooser.setFileFilter(filters[0]);
		}
		lastChooser = chooser;
		return chooser;
	}

	/**
	 * The chosen files, or null when cancelled.
	 */
	public static File[] showOpenDialog(String title, boolean multiple, FileFilter... filters) {
		JFileChooser chooser = chooser(title, filters);
		chooser.setMultiSelectionEnabled(multiple);
		// Cancel, closing the dialog or an error all count as not approved and return null.
		if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		// Single-selection mode wraps the one file in a one-element array, so callers handle both
		// modes the same way.
		return multiple ? chooser.getSelectedFiles() : new File[] { chooser.getSelectedFile() };
	}

	/**
	 * Asks for a file through the handler and has it save; false when cancelled.
	 */
	public static boolean showSaveDialog(String title, FileSaveHandler handler, FileFilter... filters) throws java.io.IOException {
		JFileChooser chooser = chooser(title, filters);
		// The handler's initial filter overrides the first filter passed in.
		if (handler.getInitialFileFilter() != null) {
			chooser.setFileFilter(handler.getInitialFileFilter());
		}
		if (handler.getInitialFile() != null) {
			chooser.setSelectedFile(handler.getInitialFile());
		}
		if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		// The steps run in order: prepareFile may replace the chosen file, then fileSelected is
		// told about the result, then save writes it. Any IOException from save reaches the
		// caller.
		File file = handler.prepareFile(chooser.getSelectedFile());
		handler.fileSelected(file);
		// The filter passed is the one selected when the user approved, which may differ from the
		// initial filter.
		handler.save(file, chooser.getFileFilter());
		return true;
	}
}
