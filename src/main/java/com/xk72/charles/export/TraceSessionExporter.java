package com.xk72.charles.export;

import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.http.HttpFields;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

/**
 * Each request and response as on the wire, each followed by SessionTraceImporter.SEP.
 */
public class TraceSessionExporter implements SessionExporter {
	@Override
	public void export(Session session, File file) throws IOException {
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
			for (Transaction t : session.getTransactions()) {
				write(out, t.getMethod() + " " + t.getURL() + " HTTP/1.1", t.getRequestHeader(), t.getRequestBody());
				write(out, "HTTP/1.1 " + t.getResponseCode() + " " + t.getResponseMessage(), t.getResponseHeader(), t.getResponseBody());
			}
		}
	}

	private static void write(OutputStream out, String first, HttpFields fields, byte[] body) throws IOException {
		StringBuilder sb = new StringBuilder(first).append("\r\n");
		if (fields != null) {
			for (String[] f : fields) {
				sb.append(f[0]).append(": ").append(f[1]).append("\r\n");
			}
		}
		out.write(sb.append("\r\n").toString().getBytes(ISO_8859_1));
		if (body != null) {
			out.write(body);
		}
		out.write(SessionTraceImporter.SEP.getBytes(ISO_8859_1));
	}
}
