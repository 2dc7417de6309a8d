/*
 * Stream copy helpers, plus a file save that first creates any missing parent folders.
 */
package com.xk72.proxy.http;

import com.xk72.util.FileSaver;

import java.io.*;

public final class IOHelper {
	private IOHelper() {
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		in.transferTo(out);
	}

	public static void copyAndClose(InputStream in, OutputStream out) throws IOException {
		// Both streams are closed by try-with-resources even when copying throws.
		try (InputStream i = in; OutputStream o = out) {
			copy(i, o);
		}
	}

	/**
	 * Creates the parent folder, then has the saver write the file.
	 */
	public static void saveFile(File file, FileSaver saver) throws IOException {
		// A bare relative name has no parent until made absolute, so its folder is still found.
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		saver.save(file);
	}
}
