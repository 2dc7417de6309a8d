/*
 * Turns a HAR JSON file into transactions and appends them to the given session, or to a new one
 * when it is null. Gson fills the nested classes, and their field initializers stand in for keys
 * the file leaves out. Each entry becomes one complete transaction: headers come from the
 * name/value maps, bodies from bytes(), and times from the entry's start and duration.
 */
package com.xk72.charles.export;

import com.google.gson.Gson;
import com.xk72.charles.model.*;
import com.xk72.proxy.http.HttpFields;

import java.io.*;
import java.time.Instant;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * HAR 1.2; the nested classes are the parts of the format that HarSessionExporter writes and this reads.
 */
public class HarSessionImporter {
	public Session importSession(File file, Session session) {
		Session s = session != null ? session : new Session();
		try (Reader in = new FileReader(file, UTF_8)) {
			for (Entry e : new Gson().fromJson(in, Har.class).log.entries) {
				Transaction t = new Transaction();
				t.setMethod(e.request.method);
				// The host is null because the HAR url carries its own scheme and host, which
				// url() splits into protocol, host, port and path.
				SessionTraceImporter.url(t, e.request.url, null);
				t.setRequestHeader(fields(e.request.headers));
				t.setRequestBody(bytes(e.request.postData));
				t.setResponseCode(e.response.status);
				t.setResponseMessage(e.response.statusText);
				t.setResponseHeader(fields(e.response.headers));
				t.setResponseBody(bytes(e.response.content));
				t.setStartTime(Date.from(Instant.parse(e.startedDateTime)));
				// time is in fractional milliseconds and the cast truncates it, so 12.7 adds 12
				// ms.
				t.setEndTime(new Date(t.getStartTime().getTime() + (long) e.time));
				t.setStatus(Transaction.STATUS_COMPLETE);
				s.addTransaction(t);
			}
		} catch (IOException e) {
			// The method declares no checked exception, so read failures leave as
			// UncheckedIOException.
			throw new UncheckedIOException(e);
		}
		return s;
	}

	private static HttpFields fields(List<Map<String, String>> l) {
		HttpFields f = new HttpFields();
		l.forEach(h -> f.addField(h.get("name"), h.get("value")));
		return f;
	}

	private static byte[] bytes(Content c) {
		// Missing or empty text gives null, not an empty array; "base64" text is decoded, so 8
		// characters give 6 bytes; any other text is taken as UTF-8 characters.
		return c == null || c.text == null || c.text.isEmpty() ? null : "base64".equals(c.encoding) ? Base64.getDecoder().decode(c.text) : c.text.getBytes(UTF_8);
	}

	static class Har {
		Log log = new Log();
	}

	static class Log {
		String version = "1.2";
		Map<String, String> creator = Map.of("name", "the proxy", "version", "1");
		List<Entry> entries = new ArrayList<Entry>();
	}

	static class Entry {
		String startedDateTime;
		double time;
		Message request = new Message(), response = new Message();
		Map<String, Object> cache = Map.of(), timings;
	}

	static class Message {
		String method, url, httpVersion = "HTTP/1.1", statusText, redirectURL;
		Integer status;
		List<Map<String, String>> headers = new ArrayList<Map<String, String>>(), cookies = List.of(), queryString;
		long headersSize = -1, bodySize;
		Content postData, content;
	}

	static class Content {
		Long size;
		String mimeType, text, encoding;
	}
}
