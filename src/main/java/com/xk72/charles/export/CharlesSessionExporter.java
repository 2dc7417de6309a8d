package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The session, Java-serialized and gzipped.
 */
public class CharlesSessionExporter implements SessionExporter {
	@Override
	public void export(Session session, File file) throws IOException {
		try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(file)))) {
			out.writeObject(session);
		}
	}
}
