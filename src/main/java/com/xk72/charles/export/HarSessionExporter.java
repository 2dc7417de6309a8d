/*
 * Builds HAR data from the session's transactions using the model types of HarSessionImporter,
 * then writes it as indented JSON in UTF-8.
 */
package com.xk72.charles.export;

import com.google.gson.GsonBuilder;
import com.xk72.charles.export.HarSessionImporter.*;
import com.xk72.charles.model.*;
import com.xk72.proxy.http.HttpFields;

import java.io.*;
import java.time.Instant;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * HAR 1.2, response bodies in base64.
 */
public class HarSessionExporter implements SessionExporter {
	@Override
	public void export(Session session, File file) throws IOException {
		Har har = new Har();
		for (Transaction t : session.getTransactions()) {
			Entry e = new Entry();
			// A missing start counts as the epoch and a missing end gives zero time. Negative
			// durations are clamped to 0, and start 1000 with end 1250 gives a time of 250.
			long start = t.getStartTime() != null ? t.getStartTime().getTime() : 0, time = t.getEndTime() != null ? Math.max(0, t.getEndTime().getTime() - start) : 0;
			e.startedDateTime = Instant.ofEpochMilli(start).toString();
			e.time = time;
			// The whole duration is reported as wait, with send and receive set to zero.
			e.timings = Map.of("send", 0, "wait", time, "receive", 0);
			e.request.method = t.getMethod();
			e.request.url = t.getURL();
			e.request.queryString = List.of();
			message(e.request, t.getRequestHeader(), t.getRequestBody());
			e.response.status = t.getResponseCode();
			e.response.statusText = t.getResponseMessage();
			e.response.redirectURL = "";
			message(e.response, t.getResponseHeader(), t.getResponseBody());
			har.log.entries.add(e);
		}
		try (Writer out = new FileWriter(file, UTF_8)) {
			new GsonBuilder().setPrettyPrinting().create().toJson(har, out);
		}
	}

	/**
	 * Copies headers as name-value maps, and an absent header set gives none. Once the status has
	 * been set, as export does for the response just before, the body goes into content as base64
	 * with its size; otherwise it becomes UTF-8 post data, and only when a body exists.
	 */
	private static void message(Message m, HttpFields f, byte[] b) {
		Content c = new Content();
		for (String[] h : f != null ? f : new HttpFields()) {
			m.headers.add(Map.of("name", h[0], "value", h[1]));
		}
		// The mime type is empty when there is no Content-Type header.
		c.mimeType = f != null && f.getField("Content-Type") != null ? f.getField("Content-Type") : "";
		m.bodySize = b != null ? b.length : 0;
		if (m.status != null) {
			c.size = m.bodySize;
			c.text = b != null ? Base64.getEncoder().encodeToString(b) : null;
			c.encoding = "base64";
			m.content = c;
		} else if (b != null) {
			c.text = new String(b, UTF_8);
			m.postData = c;
		}
	}
}
