/*
 * Sends requests through the running proxy over raw sockets to a local HttpServer that echoes
 * method, URI and body, or returns 20000 zero bytes for /b. Each test records into a fresh session
 * and switches settings in the shared configuration or proxy manager. The tests cover forwarding
 * and recording, CONNECT tunnels, transparent mode, SOCKS, dynamic port, throttling, upstream
 * proxy, remote control, access control, breakpoints and a transaction limit.
 */
package com.xk72.charles.gui.settings;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.*;
import com.xk72.charles.config.*;
import com.xk72.charles.model.*;
import com.xk72.charles.tools.breakpoints.BreakpointsTool;

import java.net.*;
import java.util.List;

import org.junit.*;

public class EngineTest {
	static CharlesConfiguration f;
	static ProxyManager m;
	static Session s;
	static String u;
	static int o;

	@BeforeClass
	public static void up() throws Exception {
		// Stops HttpURLConnection reusing connections, as used in the SOCKS test.
		System.setProperty("http.keepAlive", "false");
		f = TestApp.start().getConfiguration();
		m = TestApp.start().getProxyManager();
		HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		h.createContext("/", x -> {
			byte[] b = x.getRequestURI().getPath().equals("/b") ? new byte[20000] : (x.getRequestMethod() + " " + x.getRequestURI() + " " + new String(x.getRequestBody().readAllBytes())).getBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		h.start();
		o = h.getAddress().getPort();
		u = "http://127.0.0.1:" + o;
	}

	@Before
	public void record() {
		m.setRecordingSession(s = new Session());
	}

	static String raw(String from, String request) throws Exception {
		// A null from binds to any local address; otherwise the source address is set for access
		// control. The reply is read until the proxy closes.
		try (Socket k = new Socket(InetAddress.getLoopbackAddress(), m.getHttpPort(), InetAddress.getByName(from), 0)) {
			k.getOutputStream().write(request.getBytes());
			return new String(k.getInputStream().readAllBytes());
		}
	}

	static String get(String url) throws Exception {
		return raw(null, "GET " + url + " HTTP/1.0\r\n\r\n");
	}

	@Test
	public void proxiesAndRecords() throws Exception {
		assertTrue(get(u + "/a?b=1").endsWith("GET /a?b=1 "));
		Transaction t = s.getTransactions().get(0);
		assertEquals(u + "/a?b=1 200 80", t.getURL() + " " + t.getResponseCode() + " " + t.getStatus());
		// End time must not precede response start, and request completion must be recorded.
		assertFalse(t.getEndTime().before(t.getResponseBeginTime()) || t.getRequestCompleteTime() == null);
		assertTrue(raw(null, "POST " + u + "/p HTTP/1.0\r\nContent-Length: 2\r\n\r\nhi").endsWith("POST /p hi"));
		// With port 1 unreachable, the proxy must answer 502.
		assertTrue(get("http://127.0.0.1:1/").contains(" 502 "));
	}

	@Test
	public void stopRecording() throws Exception {
		m.setRecordingSession(null);
		assertTrue(get(u + "/s").endsWith("GET /s "));
		assertEquals(0, s.getTransactions().size());
	}

	@Test
	public void tunnels() throws Exception {
		String r = raw(null, "CONNECT 127.0.0.1:" + o + " HTTP/1.1\r\n\r\nGET /t HTTP/1.0\r\n\r\n");
		assertTrue(r.startsWith("HTTP/1.1 200") && r.endsWith("GET /t "));
		// The CONNECT may be recorded after the reply, so this polls up to one second.
		for (int i = 0; i < 50 && s.getTransactions().isEmpty(); i++) {
			Thread.sleep(20);
		}
		assertEquals("CONNECT", s.getTransactions().get(0).getMethod());
	}

	@Test
	public void transparent() throws Exception {
		String r = "GET /r HTTP/1.0\r\nHost: " + u.substring(7) + "\r\n\r\n";
		var p = f.getProxyConfiguration();
		// An origin-form request gets 400 until transparent mode lets the Host header choose the
		// target.
		assertTrue(raw(null, r).contains(" 400 "));
		p.setTransparentProxy(true);
		assertTrue(raw(null, r).endsWith("GET /r "));
		p.setTransparentProxy(false);
	}

	@Test
	public void socks() throws Exception {
		var p = f.getProxyConfiguration();
		p.setEnableSOCKSProxy(true);
		Proxy x = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", m.getSocksPort()));
		assertEquals("GET /k ", new String(new URL(u + "/k").openConnection(x).getInputStream().readAllBytes()));
		p.setSocksTransparentHTTPProxyPorts(List.of(o));
		p.setEnableSOCKSTransparentHTTPProxying(true);
		new URL(u + "/k").openConnection(x).getInputStream().readAllBytes();
		// Transaction 0 is recorded as CONNECT with an empty path, and transaction 1 as /k.
		assertEquals("CONNECT  /k", s.getTransactions().get(0).getMethod() + " " + s.getTransactions().get(0).getPath() + " " + s.getTransactions().get(1).getPath());
		p.setEnableSOCKSProxy(false);
	}

	@Test
	public void dynamicPort() throws Exception {
		var p = f.getProxyConfiguration();
		p.setDynamicHTTPPort(true);
		// A dynamic port differs from the configured one, and the settings panel shows the live
		// port.
		assertNotEquals(p.getPort(), m.getHttpPort());
		assertEquals("" + m.getHttpPort(), ((ProxySettingsPanel$ProxiesPanel) new ProxySettingsPanel().getPanels()[0]).httpProxyPort.getText());
		p.setDynamicHTTPPort(false);
	}

	@Test
	public void throttles() throws Exception {
		long t = System.nanoTime();
		get(u + "/b");
		long plain = System.nanoTime() - t;
		m.setThrottling(true);
		get(u + "/b");
		m.setThrottling(false);
		// t becomes the throttled run's time, which must exceed 300 ms and four times the plain
		// run.
		t = System.nanoTime() - t - plain;
		assertTrue(t > 300e6 && t > 4 * plain);
	}

	@Test
	public void externalProxyAndWebInterface() throws Exception {
		var x = f.getExternalProxyConfiguration();
		x.setHost("127.0.0.1");
		x.setPort(o);
		x.setEnabled(true);
		// With the upstream proxy pointing at the echo server, control.proxy is forwarded and
		// echoed as an absolute URL.
		assertTrue(get("http://control.proxy/").endsWith("GET http://control.proxy/ "));
		x.setEnabled(false);
		f.getRemoteControlConfiguration().setEnabled(true);
		// With remote control enabled, the same host is answered locally; its paths turn
		// throttling on and recording off.
		assertTrue(get("http://control.proxy/throttling/start").contains("Throttling: true"));
		get("http://control.proxy/recording/stop");
		assertTrue(m.isThrottling() && m.getRecordingSession() == null);
		m.setThrottling(false);
		f.getRemoteControlConfiguration().setEnabled(false);
	}

	@Test
	public void accessControl() throws Exception {
		String r = "GET " + u + "/x HTTP/1.0\r\n\r\n";
		assertEquals("", raw("127.0.0.2", r));
		f.getAccessControlConfiguration().setAllowed(List.of("127.0.0.*"));
		assertTrue(raw("127.0.0.2", r).endsWith("GET /x "));
		f.getAccessControlConfiguration().setAllowed(List.of());
	}

	@Test
	public void breakpoints() throws Exception {
		var b = TestApp.start().getTool(BreakpointsTool.class);
		f.getBreakpointsConfiguration().setLocations(List.of("127.0.0.*"));
		// OK answers the dialog that the action opens; then each clickLater answers the breakpoint
		// of the next request, letting it through or aborting it with 403.
		TestApp.clickLater("OK");
		javax.swing.SwingUtilities.invokeAndWait(() -> b.getAction().actionPerformed(null));
		b.setActive(true);
		TestApp.clickLater("Execute");
		assertTrue(get(u + "/c").endsWith("GET /c "));
		TestApp.clickLater("Abort");
		assertTrue(get(u + "/c").contains(" 403 "));
		b.setActive(false);
	}

	@Test
	public void maxTransactions() throws Exception {
		f.getRecordingConfiguration().setMaxTransactions(1);
		get(u + "/1");
		get(u + "/2");
		// With a limit of 1, only one of the two transactions stays.
		assertEquals(1, s.getTransactions().size());
		f.getRecordingConfiguration().setMaxTransactions(9);
	}
}
