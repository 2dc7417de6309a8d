/*
 * Writes each transaction as a request and then a response. Each is an HTTP/1.1 head with its
 * header lines, a blank line, the raw body and then SEP, so SessionTraceImporter can split them
 * back apart.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.*;
import com.xk72.proxy.http.HttpFields;

import java.io.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

/**
 * Each request and response as on the wire, each followed by SessionTraceImporter.SEP.
 */
public class TraceSessionExporter implements SessionExporter {
	@Override
	public void export(Session session, File file) throws IOException {
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
			for (Transaction t : session.getTransactions()) {
				// getURL puts the full URL in the request line, and the importer's url() recovers
				// host and port from it.
				write(out, t.getMethod() + " " + t.getURL() + " HTTP/1.1", t.getRequestHeader(), t.getRequestBody());
				write(out, "HTTP/1.1 " + t.getResponseCode() + " " + t.getResponseMessage(), t.getResponseHeader(), t.getResponseBody());
			}
		}
	}

	private static void write(OutputStream out, String head, HttpFields fields, byte[] body) throws IOException {
		for (String[] f : fields != null ? fields : new HttpFields()) {
			head += "\r\n" + f[0] + ": " + f[1];
		}
		// Latin-1 turns each char into one byte, matching the importer's decoding.
		out.write((head + "\r\n\r\n").getBytes(ISO_8859_1));
		out.write(body != null ? body : new byte[0]);
		out.write(SessionTraceImporter.SEP.getBytes(ISO_8859_1));
	}
}
