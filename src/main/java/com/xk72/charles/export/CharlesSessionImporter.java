package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.*;
import java.util.zip.GZIPInputStream;

/**
 * Reads what CharlesSessionExporter writes; only the model's and plain JDK classes may appear in it.
 */
public class CharlesSessionImporter {
	public Session importSession(File file, Session session) throws IOException {
		try (ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new FileInputStream(file)))) {
			in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("com.xk72.**;java.util.*;java.lang.*;!*"));
			return (Session) in.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
	}
}
