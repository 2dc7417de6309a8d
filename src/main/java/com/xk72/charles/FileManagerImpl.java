/*
 * Adds two Swing actions to SessionImporter's file handling. Open Session passes the chosen files
 * to importSessions. Import offers two further formats and passes the files to
 * importAsSingleSession.
 */
package com.xk72.charles;

import com.xk72.charles.gui.lib.FileChoosers;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.*;

/**
 * The session importer with the File menu's Open Session and Import actions.
 */
public class FileManagerImpl extends SessionImporter implements FileManager {
	public final Action openAction = new AbstractAction("Open Session…") {
		public void actionPerformed(ActionEvent e) {
			// A null result from the dialog does nothing; any exception from loading is shown
			// through the running context's error prompt.
			File[] files = FileChoosers.showOpenDialog("Open Session", true, charlesFormat, legacyFormat, xmlFormat, harFormat, sazFormat, traceFormat, pcapFormat);
			if (files != null) {
				try {
					importSessions(files);
				} catch (Exception ex) {
					CharlesContext.getInstance().error("Failed to open session: " + ex, "Open Session", ex);
				}
			}
		}
	};

	public final Action importAction = new AbstractAction("Import…") {
		public void actionPerformed(ActionEvent e) {
			File[] files = FileChoosers.showOpenDialog("Import", true, charlesFormat, legacyFormat, xmlFormat, harFormat, sazFormat, traceFormat, pcapFormat, amfFormat, jsonFormat);
			if (files != null) {
				try {
					importAsSingleSession(files);
				} catch (Exception ex) {
					CharlesContext.getInstance().error("Failed to import: " + ex, "Import", ex);
				}
			}
		}
	};
}
