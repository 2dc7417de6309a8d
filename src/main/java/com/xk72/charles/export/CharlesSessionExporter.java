/*
 * Saves a session by Java-serializing it through a gzip stream into the file.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.*;
import java.util.zip.GZIPOutputStream;

/**
 * The session, Java-serialized and gzipped.
 */
public class CharlesSessionExporter implements SessionExporter {
	@Override
	public void export(Session session, File file) throws IOException {
		// Closing the object stream also closes the gzip stream beneath it, which writes the gzip
		// trailer the reader needs.
		try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(file)))) {
			out.writeObject(session);
		}
	}
}
