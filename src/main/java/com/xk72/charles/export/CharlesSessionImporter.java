package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.zip.GZIPInputStream;

/**
 * Reads a serialized session, gzipped or not; only the model's and the JDK's plain classes may appear in it.
 */
public class CharlesSessionImporter {
	public Session importSession(File file, Session session) throws IOException {
		try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
			in.mark(2);
			boolean gzip = in.read() == 0x1f;
			in.reset();
			ObjectInputStream o = new ObjectInputStream(gzip ? new GZIPInputStream(in) : in);
			o.setObjectInputFilter(ObjectInputFilter.Config.createFilter("com.xk72.charles.model.*;com.xk72.proxy.http.HttpFields;java.util.*;java.lang.*;!*"));
			return (Session) o.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
	}
}
