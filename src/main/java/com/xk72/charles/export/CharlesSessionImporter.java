/*
 * Reads a session saved as gzipped Java serialization and returns the stored object.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.*;
import java.util.zip.GZIPInputStream;

public class CharlesSessionImporter {
	public Session importSession(File file, Session session) throws IOException {
		try (ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new FileInputStream(file)))) {
			return (Session) in.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
	}
}
