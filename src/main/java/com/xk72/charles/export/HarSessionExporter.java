package com.xk72.charles.export;

import com.google.gson.GsonBuilder;
import com.xk72.charles.export.HarSessionImporter.Content;
import com.xk72.charles.export.HarSessionImporter.Entry;
import com.xk72.charles.export.HarSessionImporter.Field;
import com.xk72.charles.export.HarSessionImporter.Har;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.http.HttpFields;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * HAR 1.2: request bodies as text, response bodies in base64.
 */
public class HarSessionExporter implements SessionExporter {
	@Override
	public void export(Session session, File file) throws IOException {
		Har har = new Har();
		for (Transaction t : session.getTransactions()) {
			Entry e = new Entry();
			long start = ms(t.getStartTime()), end = Math.max(start, ms(t.getEndTime()));
			e.startedDateTime = new Date(start).toInstant().toString();
			e.time = end - start;
			e.timings = Map.of("send", 0L, "wait", end - start, "receive", 0L);
			e.request.method = t.getMethod();
			e.request.url = t.getURL();
			fields(e.request.headers, t.getRequestHeader());
			byte[] b = t.getRequestBody();
			if (b != null) {
				e.request.bodySize = b.length;
				e.request.postData = new Content();
				e.request.postData.mimeType = type(t.getRequestHeader());
				e.request.postData.text = new String(b, StandardCharsets.UTF_8);
			}
			e.response.status = t.getResponseCode();
			e.response.statusText = t.getResponseMessage();
			fields(e.response.headers, t.getResponseHeader());
			b = t.getResponseBody();
			e.response.content.mimeType = type(t.getResponseHeader());
			if (b != null) {
				e.response.bodySize = e.response.content.size = b.length;
				e.response.content.text = Base64.getEncoder().encodeToString(b);
				e.response.content.encoding = "base64";
			}
			har.log.entries.add(e);
		}
		try (Writer out = new FileWriter(file, StandardCharsets.UTF_8)) {
			new GsonBuilder().setPrettyPrinting().create().toJson(har, out);
		}
	}

	private static long ms(Date d) {
		return d == null ? 0 : d.getTime();
	}

	private static void fields(List<Field> l, HttpFields f) {
		if (f != null) {
			for (String[] h : f) {
				l.add(new Field(h[0], h[1]));
			}
		}
	}

	private static String type(HttpFields f) {
		String s = f != null ? f.getField("Content-Type") : null;
		return s != null ? s : "";
	}
}
