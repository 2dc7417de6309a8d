package com.xk72.charles.export;

import com.google.gson.Gson;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.http.HttpFields;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * HAR 1.2; the nested classes are the parts of the format that HarSessionExporter writes and this reads.
 */
public class HarSessionImporter {
	public Session importSession(File file, Session session) {
		Session s = session != null ? session : new Session();
		Har har;
		try (FileReader in = new FileReader(file, StandardCharsets.UTF_8)) {
			har = new Gson().fromJson(in, Har.class);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (Entry e : har.log.entries) {
			Transaction t = new Transaction();
			t.setMethod(e.request.method);
			SessionTraceImporter.url(t, e.request.url, null);
			t.setRequestHeader(fields(e.request.headers));
			t.setRequestBody(e.request.postData != null ? bytes(e.request.postData.text, null) : null);
			t.setResponseCode(e.response.status);
			t.setResponseMessage(e.response.statusText);
			t.setResponseHeader(fields(e.response.headers));
			t.setResponseBody(e.response.content != null ? bytes(e.response.content.text, e.response.content.encoding) : null);
			t.setStartTime(Date.from(Instant.parse(e.startedDateTime)));
			t.setEndTime(new Date(t.getStartTime().getTime() + (long) e.time));
			t.setStatus(Transaction.STATUS_COMPLETE);
			s.addTransaction(t);
		}
		return s;
	}

	private static HttpFields fields(List<Field> l) {
		HttpFields f = new HttpFields();
		for (Field h : l) {
			f.addField(h.name, h.value);
		}
		return f;
	}

	private static byte[] bytes(String text, String encoding) {
		return text == null || text.isEmpty() ? null : "base64".equals(encoding) ? Base64.getDecoder().decode(text) : text.getBytes(StandardCharsets.UTF_8);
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
		Request request = new Request();
		Response response = new Response();
		Map<String, String> cache = Map.of();
		Map<String, Long> timings;
	}

	static class Request {
		String method, url, httpVersion = "HTTP/1.1";
		List<Field> headers = new ArrayList<Field>(), cookies = List.of(), queryString = List.of();
		long headersSize = -1, bodySize;
		Content postData;
	}

	static class Response {
		int status;
		String statusText, httpVersion = "HTTP/1.1", redirectURL = "";
		List<Field> headers = new ArrayList<Field>(), cookies = List.of();
		Content content = new Content();
		long headersSize = -1, bodySize;
	}

	static class Content {
		long size;
		String mimeType = "", text, encoding;
	}

	static class Field {
		String name, value;

		Field(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}
}
