/*
 * Accepts regular files whose names end in .cfg.xml, case-sensitively, so directories and
 * Profile.CFG.XML are rejected.
 */
package com.xk72.charles;

import java.io.*;

final class ProfileFileFilter implements FileFilter {
	@Override
	public final boolean accept(File file) {
		return file.isFile() && file.getName().endsWith(".cfg.xml");
	}
}
