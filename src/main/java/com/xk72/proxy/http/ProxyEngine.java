/*
 * Serves client connections for the proxy. handle admits loopback or configured addresses, then
 * reads either a SOCKS 5 greeting or plain HTTP. serve loops over the requests on one connection:
 * it answers cert.proxy and control.proxy itself, passes other requests through the breakpoints
 * tool to execute, writes the reply and records it. CONNECT and SOCKS targets are either
 * intercepted, by wrapping the client in a generated certificate and serving again as HTTPS, or
 * tunnelled byte for byte. Responses and tunnelled bytes pass through send, which applies
 * throttling.
 */
package com.xk72.proxy.http;

import com.xk72.charles.*;
import com.xk72.charles.config.*;
import com.xk72.charles.gui.lib.EDTUtils;
import com.xk72.charles.model.*;
import com.xk72.charles.tools.breakpoints.BreakpointsTool;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.*;

import javax.net.ssl.*;
import javax.net.ssl.X509TrustManager;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The proxy's connections: HTTP, CONNECT, SOCKS 5, control.proxy and cert.proxy.
 */
public class ProxyEngine {
	/**
	 * Sent to a CONNECT client once the proxy is ready, before either the tunnel or the TLS
	 * handshake begins.
	 */
	private static final byte[] ESTABLISHED = "HTTP/1.1 200 Connection established\r\n\r\n".getBytes(ISO_8859_1);
	private final ProxyManager manager;

	public ProxyEngine(ProxyManager manager) {
		this.manager = manager;
	}

	private static CharlesContext ctx() {
		return CharlesContext.getInstance();
	}

	private static CharlesConfiguration config() {
		return ctx().getConfiguration();
	}

	public static boolean glob(String pattern, String text) {
		// The text is quoted whole and each * reopens as .*, so "*.a" matches "x.a" but not "a";
		// matching is case-sensitive and null text never matches.
		return text != null && text.matches(("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q"));
	}

	public void handle(Socket s, boolean socks) throws IOException {
		InputStream in = new BufferedInputStream(s.getInputStream());
		OutputStream out = s.getOutputStream();
		String a = s.getInetAddress().getHostAddress();
		// Loopback in IPv4 or IPv6 form is always admitted, any allowed-list pattern can admit
		// other addresses, and a refused client gets no reply.
		boolean allowed = a.equals("127.0.0.1") || a.equals("0:0:0:0:0:0:0:1");
		for (String p : config().getAccessControlConfiguration().getAllowed()) {
			allowed |= glob(p, a);
		}
		if (!allowed) {
			return;
		}
		if (socks) {
			socks(s, in, out);
		} else {
			serve(s, in, out, false, null, -1);
		}
	}

	private void socks(Socket s, InputStream in, OutputStream out) throws IOException {
		DataInputStream d = new DataInputStream(in);
		// SOCKS 5 only: a greeting with any other version byte ends the exchange.
		if (d.read() != 5) {
			return;
		}
		// The method list is skipped and the reply always selects method 0, no authentication.
		d.readNBytes(d.read());
		out.write(new byte[] { 5, 0 });
		byte[] r = d.readNBytes(4);
		// Address type 3 is a length-prefixed name, 1 is four IPv4 bytes, and any other type is
		// read as sixteen IPv6 bytes.
		String host = r[3] == 3 ? new String(d.readNBytes(d.read()), ISO_8859_1) : InetAddress.getByAddress(d.readNBytes(r[3] == 1 ? 4 : 16)).getHostAddress();
		int port = d.readUnsignedShort();
		byte[] ok = { 5, 0, 0, 1, 0, 0, 0, 0, 0, 0 };
		ProxyConfiguration c = config().getProxyConfiguration();
		boolean tls = port == 443 || port == 8443;
		// Transparent handling needs the option on and the port either in the configured list or,
		// with defaults on, one of 80, 443, 8080 and 8443; 443 and 8443 also need an intercepted
		// host. Anything else is tunnelled, with a SOCKS failure reply if the upstream cannot be
		// reached.
		if (c.isEnableSOCKSTransparentHTTPProxying() && (c.getSocksTransparentHTTPProxyPorts().contains(port) || c.isDefaultSOCKSTransparentHTTPProxyPorts() && (tls || port == 80 || port == 8080)) && (!tls || ssl(host, port))) {
			out.write(ok);
			serve(s, in, out, tls, host, port);
		} else {
			Transaction t = begin("CONNECT", host, port);
			t.setPath("");
			tunnel(t, in, out, ok, new byte[] { 5, 5, 0, 1, 0, 0, 0, 0, 0, 0 });
		}
	}

	private static boolean ssl(String host, int port) {
		return config().getSslConfiguration().isEnabled() && ctx().getSSLManager().isProxied(host, port);
	}

	private static Transaction begin(String method, String host, int port) {
		Transaction t = new Transaction();
		Date now = new Date();
		t.setStartTime(now);
		t.setRequestBeginTime(now);
		t.setMethod(method);
		t.setHost(host);
		t.setPort(port);
		return t;
	}

	// host: as SOCKS or CONNECT named it, or null
	private void serve(Socket s, InputStream in, OutputStream out, boolean tls, String host, int port) throws IOException {
		if (tls) {
			// After interception, the rest of the connection is read and written through the TLS
			// socket made for this host.
			s = ctx().getSSLManager().wrap(s, host);
			in = new BufferedInputStream(s.getInputStream());
			out = s.getOutputStream();
		}
		// Each loop turn handles one request; a blank line or end of stream ends the connection.
		for (String line; (line = readLine(in)) != null && !line.isEmpty();) {
			String[] r = line.split(" ");
			Transaction t = begin(r[0], host, port);
			t.setProtocol(tls ? "https" : "http");
			HttpFields h = readHeaders(in);
			t.setRequestHeader(h);
			String uri = r[1];
			// CONNECT takes over the connection, so serve returns after it: intercepted hosts
			// continue as HTTPS in a nested serve, and other hosts are tunnelled.
			if (r[0].equals("CONNECT")) {
				t.setPath("");
				hostPort(t, uri, 443);
				if (ssl(t.getHost(), t.getPort())) {
					out.write(ESTABLISHED);
					serve(s, in, out, true, t.getHost(), t.getPort());
				} else {
					tunnel(t, in, out, ESTABLISHED, null);
				}
				return;
			}
			// With toEnd false, a request with neither Content-Length nor chunking has no body.
			t.setRequestBody(body(in, h, false));
			t.setRequestCompleteTime(new Date());
			int i = uri.indexOf("://");
			if (i > 0) {
				t.setProtocol(uri.substring(0, i));
				uri = uri.substring(i + 3);
				int slash = uri.indexOf('/');
				hostPort(t, slash < 0 ? uri : uri.substring(0, slash), "https".equals(t.getProtocol()) ? 443 : 80);
				uri = slash < 0 ? "/" : uri.substring(slash);
			} else if (host == null) {
				if (!config().getProxyConfiguration().isTransparentProxy() || h.getField("Host") == null) {
					answer(t, 400, "Bad Request", "text/plain", "Transparent proxying is not enabled.".getBytes(UTF_8));
					write(out, t);
					return;
				}
				hostPort(t, h.getField("Host"), 80);
			}
			t.setPath(uri);
			// Keep-alive holds only when the request line ends in 1.1 and Connection is not close.
			boolean keep = line.endsWith("1.1") && !"close".equalsIgnoreCase(h.getField("Connection"));
			// cert.proxy and control.proxy are answered locally and never recorded; while remote
			// control is off, control.proxy goes through normal proxying.
			if (t.getHost().equals("cert.proxy")) {
				answer(t, 200, "OK", "application/x-x509-ca-cert", Files.readAllBytes(ctx().getSSLManager().getCertificateFile().toPath()));
				write(out, t);
			} else if (t.getHost().equals("control.proxy") && config().getRemoteControlConfiguration().isEnabled()) {
				control(t);
				write(out, t);
			} else {
				BreakpointsTool b = ctx().getTool(BreakpointsTool.class);
				try {
					// A breakpoint abort yields 403 and an upstream failure 502; both are still
					// written and recorded.
					if (b.allow(t)) {
						execute(t);
					} else {
						answer(t, 403, "Forbidden", "text/plain", "Aborted at a breakpoint.".getBytes(UTF_8));
					}
				} catch (IOException e) {
					fail(t, e);
				}
				write(out, t);
				record(t);
			}
			if (!keep) {
				return;
			}
		}
	}

	private void control(Transaction t) {
		String p = t.getPath();
		// Session changes run on the event dispatch thread and finish before the status page is
		// built, so the page shows the new state.
		EDTUtils.runAndWait(() -> {
			// start makes a session only when none is recording; any path under /throttling/ turns
			// throttling on if it ends in start and off otherwise; other paths only show the
			// status.
			if (p.equals("/recording/start") && manager.getRecordingSession() == null) {
				manager.setRecordingSession(ctx().getFileManager().newSession());
			} else if (p.equals("/recording/stop")) {
				manager.setRecordingSession(null);
			} else if (p.startsWith("/throttling/")) {
				manager.setThrottling(p.endsWith("start"));
			}
		});
		String html = "Recording: " + (manager.getRecordingSession() != null) + ", Throttling: " + manager.isThrottling();
		for (String a : new String[] { "recording", "throttling" }) {
			html += "<p><a href=/" + a + "/start>Start " + a + "</a> <a href=/" + a + "/stop>Stop " + a + "</a>";
		}
		answer(t, 200, "OK", "text/html", html.getBytes(UTF_8));
	}

	private void record(Transaction t) {
		t.setEndTime(new Date());
		t.setStatus(Transaction.STATUS_COMPLETE);
		Session s = manager.getRecordingSession();
		// Transactions beyond the configured maximum are completed but not added.
		if (s != null && s.getTransactions().size() < config().getRecordingConfiguration().getMaxTransactions()) {
			s.addTransaction(t);
		}
	}

	/**
	 * ok is written only after the upstream connection opens; fail, when given, replaces the HTTP
	 * 502 reply, as SOCKS clients need.
	 */
	private void tunnel(Transaction t, InputStream in, OutputStream out, byte[] ok, byte[] fail) throws IOException {
		try (Socket o = open(t.getHost(), t.getPort(), true)) {
			out.write(ok);
			t.setResponseCode(200);
			t.setResponseMessage("Connection established");
			t.setResponseBeginTime(new Date());
			OutputStream up = o.getOutputStream();
			// Client-to-upstream copying runs on a daemon thread while this thread copies
			// upstream-to-client; when that side ends, the try closes the upstream socket.
			Thread thread = new Thread(() -> pump(in, up));
			thread.setDaemon(true);
			thread.start();
			pump(o.getInputStream(), out);
		} catch (IOException e) {
			fail(t, e);
			if (fail != null) {
				out.write(fail);
			} else {
				write(out, t);
			}
		}
		record(t);
	}

	private void pump(InputStream in, OutputStream out) {
		byte[] b = new byte[8192];
		try {
			// Only the first chunk is marked first, so latency is added once per direction.
			for (int n, i = 0; (n = in.read(b)) > 0; i++) {
				send(out, Arrays.copyOf(b, n), i == 0);
			}
			out.close();
		} catch (IOException e) {
			// closed
		}
	}

	private static void fail(Transaction t, IOException e) {
		answer(t, 502, "Bad Gateway", "text/plain", ("Failed to reach " + t.getHost() + ":" + t.getPort() + ": " + e).getBytes(UTF_8));
	}

	private static void answer(Transaction t, int code, String message, String type, byte[] body) {
		HttpFields h = new HttpFields();
		h.addField("Content-Type", type);
		h.addField("Content-Length", "" + body.length);
		t.setResponseCode(code);
		t.setResponseMessage(message);
		t.setResponseHeader(h);
		t.setResponseBody(body);
		t.setResponseBeginTime(new Date());
	}

	private void write(OutputStream out, Transaction t) throws IOException {
		StringBuilder b = new StringBuilder("HTTP/1.1 " + t.getResponseCode() + " " + t.getResponseMessage() + "\r\n");
		fields(b, t.getResponseHeader(), "");
		// The status line and headers go out as one first send, so latency applies before them;
		// the body follows without it.
		send(out, b.append("\r\n").toString().getBytes(ISO_8859_1), true);
		if (t.getResponseBody() != null) {
			send(out, t.getResponseBody(), false);
		}
	}

	private void send(OutputStream out, byte[] b, boolean first) throws IOException {
		boolean on = manager.isThrottling();
		int bandwidth = Math.max(1, config().getThrottleConfiguration().getBandwidth());
		if (on && first) {
			sleep(config().getThrottleConfiguration().getLatency());
		}
		long start = System.currentTimeMillis();
		for (int i = 0; i < b.length; i += 1024) {
			int n = Math.min(1024, b.length - i);
			out.write(b, i, n);
			if (on) {
				// Bandwidth acts as bits per millisecond: with 64, each 1024-byte slice is 8192
				// bits, so slice n is due n×128 ms after start, and time spent writing counts
				// toward it.
				sleep(start + (i + n) * 8L / bandwidth - System.currentTimeMillis());
			}
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(Math.max(0, ms));
		} catch (InterruptedException e) {
			// stop waiting
		}
	}

	private static void hostPort(Transaction t, String authority, int port) {
		// Splits at the last colon: h:8080 gives host h and port 8080, while h alone gets the
		// default port.
		int colon = authority.lastIndexOf(':');
		t.setHost(colon < 0 ? authority : authority.substring(0, colon));
		t.setPort(colon < 0 ? port : Integer.parseInt(authority.substring(colon + 1)));
	}

	private static Socket open(String host, int port, boolean connect) throws IOException {
		ExternalProxyConfiguration x = config().getExternalProxyConfiguration();
		if (!x.isEnabled()) {
			return new Socket(host, port);
		}
		Socket s = new Socket(x.getHost(), x.getPort());
		if (connect) {
			// Through an external proxy a tunnel is requested with CONNECT, and any status other
			// than 200 closes the socket and fails.
			s.getOutputStream().write(("CONNECT " + host + ":" + port + " HTTP/1.1\r\nHost: " + host + ":" + port + "\r\n\r\n").getBytes(ISO_8859_1));
			// The raw stream is read byte by byte, so no tunnel data after the headers is
			// consumed.
			String status = readLine(s.getInputStream());
			readHeaders(s.getInputStream());
			if (status == null || !status.matches("\\S+ 200.*")) {
				s.close();
				throw new IOException("External proxy refused: " + status);
			}
		}
		return s;
	}

	public Transaction execute(Transaction t) throws IOException {
		if (t.getStartTime() == null) {
			t.setStartTime(new Date());
			t.setRequestBeginTime(t.getStartTime());
		}
		boolean https = "https".equals(t.getProtocol());
		// Plain HTTP through the external proxy puts the full URL in the request line; HTTPS goes
		// through a CONNECT tunnel instead.
		boolean via = config().getExternalProxyConfiguration().isEnabled() && !https;
		int port = t.getPort() != -1 ? t.getPort() : https ? 443 : 80;
		Socket s = open(t.getHost(), port, https);
		try {
			if (https) {
				SSLContext c = SSLContext.getInstance("TLS");
				c.init(null, new TrustManager[] { new X509TrustManager() {
					public void checkClientTrusted(X509Certificate[] chain, String type) {
					}

					public void checkServerTrusted(X509Certificate[] chain, String type) {
					}

					public X509Certificate[] getAcceptedIssuers() {
						return new X509Certificate[0];
					}
				} }, null);
				s = c.getSocketFactory().createSocket(s, t.getHost(), port, true);
				((SSLSocket) s).startHandshake();
			}
			StringBuilder b = new StringBuilder(t.getMethod() + " " + (via ? t.getURL() : t.getPath() == null || t.getPath().isEmpty() ? "/" : t.getPath()) + " HTTP/1.1\r\n");
			HttpFields h = t.getRequestHeader() != null ? t.getRequestHeader() : new HttpFields();
			if (h.getField("Host") == null) {
				b.append("Host: " + t.getHost() + (t.getPort() == -1 ? "" : ":" + t.getPort()) + "\r\n");
			}
			// Hop-by-hop and length fields are dropped; the length is rewritten from the buffered
			// body, and Connection: close lets a response without length be read to end of stream.
			fields(b, h, "(?i)(proxy-)?connection|keep-alive|transfer-encoding|content-length|expect");
			byte[] body = t.getRequestBody();
			if (body != null) {
				b.append("Content-Length: " + body.length + "\r\n");
			}
			OutputStream out = s.getOutputStream();
			out.write(b.append("Connection: close\r\n\r\n").toString().getBytes(ISO_8859_1));
			if (body != null) {
				out.write(body);
			}
			out.flush();
			t.setRequestCompleteTime(new Date());
			InputStream in = new BufferedInputStream(s.getInputStream());
			// An empty reply reads as null, which String.valueOf turns into "null" with one part,
			// so it fails as No response; "HTTP/1.1 404 Not Found" splits into version, 404 and
			// Not Found.
			String[] status = String.valueOf(readLine(in)).split(" ", 3);
			if (status.length < 2) {
				throw new IOException("No response");
			}
			t.setResponseBeginTime(new Date());
			h = readHeaders(in);
			t.setResponseCode(Integer.parseInt(status[1]));
			t.setResponseMessage(status.length > 2 ? status[2] : "");
			// HEAD, 204 and 304 carry no body; other responses are read whole, and the framing
			// headers are replaced by one Content-Length for the decoded body.
			if (!t.getMethod().equals("HEAD") && t.getResponseCode() != 204 && t.getResponseCode() != 304) {
				t.setResponseBody(body(in, h, true));
				h.removeField("Transfer-Encoding");
				h.removeField("Content-Length");
				h.addField("Content-Length", "" + t.getResponseBody().length);
			}
			h.removeField("Connection");
			t.setResponseHeader(h);
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		} finally {
			s.close();
		}
		t.setEndTime(new Date());
		t.setStatus(Transaction.STATUS_COMPLETE);
		return t;
	}

	private static void fields(StringBuilder b, HttpFields h, String skip) {
		for (String[] f : h) {
			// With the empty skip pattern that write passes, only fields with empty names are left
			// out.
			if (!f[0].matches(skip)) {
				b.append(f[0]).append(": ").append(f[1]).append("\r\n");
			}
		}
	}

	private static byte[] body(InputStream in, HttpFields h, boolean toEnd) throws IOException {
		if ("chunked".equalsIgnoreCase(h.getField("Transfer-Encoding"))) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			// Each chunk starts with a hex size line whose extensions after ; are ignored, so 1a
			// means 26 bytes; the line read after each chunk consumes its CRLF, and size 0 ends
			// the loop.
			for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
				b.write(in.readNBytes(n));
			}
			// Consumes any trailer fields up to the final blank line.
			readHeaders(in);
			return b.toByteArray();
		}
		String length = h.getField("Content-Length");
		// Otherwise it reads Content-Length bytes, fewer at end of stream; with neither header,
		// responses are read to end of stream and requests have no body.
		return length != null ? in.readNBytes(Integer.parseInt(length.trim())) : toEnd ? in.readAllBytes() : null;
	}

	private static HttpFields readHeaders(InputStream in) throws IOException {
		HttpFields h = new HttpFields();
		for (String line; (line = readLine(in)) != null && !line.isEmpty();) {
			// Name and value are split at the first colon and trimmed, so values may themselves
			// contain colons.
			int colon = line.indexOf(':');
			h.addField(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
		}
		return h;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		// Reading byte by byte leaves everything after the line in the stream for the body or
		// tunnel.
		while ((c = in.read()) != -1 && c != '\n') {
			b.write(c);
		}
		// Null comes only at end of stream with nothing read; ISO-8859-1 maps each byte to one
		// character, and trim drops the CR.
		return c == -1 && b.size() == 0 ? null : b.toString(ISO_8859_1).trim();
	}
}
