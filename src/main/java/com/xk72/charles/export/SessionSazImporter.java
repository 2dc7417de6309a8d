/*
 * Pairs zip entries by their number N into one transaction each, parsing the c entry as the
 * request and the s entry as the response. The transactions are then added in ascending N to the
 * given session or a new one.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.*;

import java.io.*;
import java.util.*;
import java.util.zip.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

/**
 * The Fiddler archive: a zip whose raw/N_c.txt and raw/N_s.txt hold each request and response as on the wire.
 */
public class SessionSazImporter {
	public Session importSession(File file, Session session) throws IOException {
		Session s = session != null ? session : new Session();
		Map<Integer, Transaction> ts = new TreeMap<Integer, Transaction>();
		try (ZipFile zip = new ZipFile(file)) {
			for (ZipEntry e : zip.stream().toList()) {
				String[] n = e.getName().split("[/_.]");
				// raw/12_c.txt splits into raw, 12, c and txt; other names are skipped.
				if (n.length == 4 && n[0].equals("raw") && n[2].matches("[cs]")) {
					// Latin-1 keeps each byte as one char, and end -1 lets the fields decide each
					// body's length.
					SessionTraceImporter.parse(new String(zip.getInputStream(e).readAllBytes(), ISO_8859_1), 0, -1, ts.computeIfAbsent(Integer.valueOf(n[1]), k -> new Transaction()), n[2].equals("s"));
				}
			}
		}
		ts.values().forEach(s::addTransaction);
		return s;
	}
}
