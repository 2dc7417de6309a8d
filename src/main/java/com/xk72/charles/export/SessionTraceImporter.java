/*
 * Splits a trace file on SEP into alternating request and response texts and fills one transaction
 * from each pair. parse reads one HTTP/1.x message into a transaction and returns where it ends.
 * url splits a request target into protocol, host, port and path.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.*;
import com.xk72.proxy.http.HttpFields;

import java.io.*;
import java.nio.file.Files;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

/**
 * Reads a trace into a new session; parse and url serve the other importers too.
 */
public class SessionTraceImporter {
	static final String SEP = "\r\n~~~~~~~~\r\n";

	public Session importSession(File file, Session session) throws IOException {
		Session s = new Session();
		String[] m = new String(Files.readAllBytes(file.toPath()), ISO_8859_1).split(SEP);
		// Blocks pair as (0,1), (2,3) and so on; split drops the empty text after the final SEP,
		// and an unpaired last request is not added.
		for (int i = 1; i < m.length; i += 2) {
			Transaction t = new Transaction();
			// Passing the block length as end makes the body everything after the head, whatever
			// Content-Length says.
			parse(m[i - 1], 0, m[i - 1].length(), t, false);
			parse(m[i], 0, m[i].length(), t, true);
			s.addTransaction(t);
		}
		return s;
	}

	/**
	 * Parses the message at p into t; its body ends at end, or where its fields say when end is -1.
	 * Returns where it ends, or -1 without a whole head.
	 */
	static int parse(String s, int p, int end, Transaction t, boolean response) {
		int h = s.indexOf("\r\n\r\n", p);
		if (h < 0) {
			return -1;
		}
		String[] lines = s.substring(p, h).split("\r\n"), first = lines[0].split(" ", 3);
		HttpFields f = new HttpFields();
		for (int i = 1; i < lines.length; i++) {
			String[] nv = lines[i].split(":", 2);
			f.addField(nv[0], nv[1].trim());
		}
		String body = "", te = f.getField("Transfer-Encoding"), cl = f.getField("Content-Length");
		int code = response ? Integer.parseInt(first[1]) : 0;
		h += 4;
		if (end < 0 && te != null && te.contains("chunked")) {
			// Each size line is hex, with any ;extension dropped; h then skips the size line's
			// CRLF, n data chars and the closing CRLF, so 5\r\nhello\r\n0\r\n\r\n yields hello and
			// the 0 ends the loop.
			for (int e, n; (n = Integer.parseInt(s.substring(h, e = s.indexOf("\r\n", h)).split(";")[0].trim(), 16)) > 0; h = e + n + 4) {
				body += s.substring(e + 2, e + 2 + n);
			}
			end = s.indexOf("\r\n\r\n", h) + 4;
		} else {
			if (end < 0) {
				// Without Content-Length, a response runs to the end of the text unless it is 204
				// or 304 or answers HEAD, which needs the request parsed into t first; a request
				// then has no body.
				end = cl != null ? h + Integer.parseInt(cl.trim()) : response && code != 204 && code != 304 && !"HEAD".equals(t.getMethod()) ? s.length() : h;
			}
			// A Content-Length past the end of the text takes only what is there.
			body = s.substring(h, Math.min(end, s.length()));
		}
		byte[] b = body.isEmpty() ? null : body.getBytes(ISO_8859_1);
		if (response) {
			t.setResponseCode(code);
			t.setResponseMessage(first.length > 2 ? first[2] : "");
			t.setResponseHeader(f);
			t.setResponseBody(b);
		} else {
			t.setMethod(first[0]);
			url(t, first[1], f.getField("Host"));
			t.setRequestHeader(f);
			t.setRequestBody(b);
			t.setStatus(Transaction.STATUS_COMPLETE);
		}
		// A caller reading several messages from one text, as the pcap importer does, starts the
		// next message here.
		return end;
	}

	static void url(Transaction t, String u, String host) {
		int i = u.indexOf("://");
		if (i > 0) {
			t.setProtocol(u.substring(0, i));
			u = u.substring(i + 3);
		}
		i = u.startsWith("/") ? 0 : u.indexOf('/');
		String a = i == 0 ? host : i < 0 ? u : u.substring(0, i);
		t.setPath(i < 0 ? "" : u.substring(i));
		if (a != null) {
			i = a.lastIndexOf(':');
			t.setHost(i < 0 ? a : a.substring(0, i));
			if (i > 0) {
				t.setPort(Integer.parseInt(a.substring(i + 1)));
			}
		}
	}
}
