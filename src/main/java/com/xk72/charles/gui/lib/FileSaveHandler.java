/*
 * The callbacks FileChoosers.showSaveDialog drives: initial file and filter first, then
 * prepareFile, fileSelected and save.
 */
package com.xk72.charles.gui.lib;

import java.io.*;

import javax.swing.filechooser.FileFilter;

public interface FileSaveHandler {
	File getInitialFile();

	FileFilter getInitialFileFilter();

	File prepareFile(File file);

	void fileSelected(File file);

	void save(File file, FileFilter fileFilter) throws IOException;
}
