/*
 * Wraps the JavaBeans XML decoder and encoder so that errors they only report to an exception
 * listener reach the caller as IOException.
 */
package com.xk72.util;

import java.beans.*;
import java.io.*;

/**
 * Reads and writes JavaBeans as XML with XMLDecoder and XMLEncoder.
 */
public final class XMLSerialization {
	private XMLSerialization() {
	}

	/**
	 * FileNotFoundException when the file is missing; another exception when it can't be parsed.
	 */
	public static Object read(File file) throws IOException {
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		// XMLDecoder passes parse errors to its listener instead of throwing, so the lambda stores
		// the error here for the check after reading.
		final Exception[] failure = new Exception[1];
		try (XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(file)), null, e -> failure[0] = e)) {
			Object result = decoder.readObject();
			if (failure[0] != null) {
				throw new IOException("Failed to read " + file, failure[0]);
			}
			return result;
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new IOException("No object in " + file, e);
		}
	}

	public static void write(File file, Object object) throws IOException {
		final Exception[] failure = new Exception[1];
		try (XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(file)))) {
			encoder.setExceptionListener(e -> failure[0] = e);
			encoder.writeObject(object);
		}
		// Checked only after the try block, since XMLEncoder does its writing when flushed on
		// close and reports errors from that too.
		if (failure[0] != null) {
			throw new IOException("Failed to write " + file, failure[0]);
		}
	}
}
