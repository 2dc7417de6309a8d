package com.xk72.charles.gui.settings;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxyManager;
import com.xk72.charles.TestApp;
import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.tools.breakpoints.BreakpointsTool;

import java.net.*;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.*;

public class EngineTest {
	static CharlesContext c;
	static CharlesConfiguration f;
	static ProxyManager m;
	static Session s;
	static int o;
	static String u;

	@BeforeClass
	public static void up() throws Exception {
		System.setProperty("http.keepAlive", "false");
		c = TestApp.start();
		f = c.getConfiguration();
		m = c.getProxyManager();
		HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		h.createContext("/", x -> {
			byte[] b = x.getRequestURI().getPath().equals("/big") ? new byte[20000] : (x.getRequestMethod() + " " + x.getRequestURI() + " " + new String(x.getRequestBody().readAllBytes())).getBytes();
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

	static String raw(InetAddress local, String request) throws Exception {
		try (Socket k = new Socket(InetAddress.getLoopbackAddress(), m.getHttpPort(), local, 0)) {
			k.getOutputStream().write(request.getBytes());
			return new String(k.getInputStream().readAllBytes());
		}
	}

	static String get(String url) throws Exception {
		return raw(null, "GET " + url + " HTTP/1.1\r\nConnection: close\r\n\r\n");
	}

	static Transaction last() {
		List<Transaction> l = s.getTransactions();
		return l.get(l.size() - 1);
	}

	@Test
	public void proxiesAndRecords() throws Exception {
		assertTrue(get(u + "/a?b=1").endsWith("GET /a?b=1 "));
		Transaction t = last();
		assertEquals(u + "/a?b=1 200 80", t.getURL() + " " + t.getResponseCode() + " " + t.getStatus());
		assertNotNull(t.getRequestCompleteTime().compareTo(t.getEndTime()) <= 0 ? t.getResponseBeginTime() : null);
		assertTrue(raw(null, "POST " + u + "/p HTTP/1.0\r\nContent-Length: 2\r\n\r\nhi").endsWith("POST /p hi"));
		assertTrue(get("http://127.0.0.1:1/").contains(" 502 "));
		assertEquals(502, last().getResponseCode());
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
		assertEquals("CONNECT", last().getMethod());
	}

	@Test
	public void transparent() throws Exception {
		String r = "GET /r HTTP/1.0\r\nHost: 127.0.0.1:" + o + "\r\n\r\n";
		assertTrue(raw(null, r).contains(" 400 "));
		f.getProxyConfiguration().setTransparentProxy(true);
		assertTrue(raw(null, r).endsWith("GET /r "));
		f.getProxyConfiguration().setTransparentProxy(false);
	}

	@Test
	public void socks() throws Exception {
		ProxyConfiguration p = f.getProxyConfiguration();
		p.setEnableSOCKSProxy(true);
		Proxy x = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", m.getSocksPort()));
		assertEquals("GET /k ", new String(new URL(u + "/k").openConnection(x).getInputStream().readAllBytes()));
		p.setSocksTransparentHTTPProxyPorts(List.of(o));
		p.setEnableSOCKSTransparentHTTPProxying(true);
		new URL(u + "/k").openConnection(x).getInputStream().readAllBytes();
		assertEquals("CONNECT /k", s.getTransactions().get(0).getMethod() + " " + last().getPath());
		p.setEnableSOCKSProxy(false);
	}

	@Test
	public void dynamicPort() throws Exception {
		f.getProxyConfiguration().setDynamicHTTPPort(true);
		assertTrue(get(u + "/d").endsWith("GET /d "));
		assertNotEquals(f.getProxyConfiguration().getPort(), m.getHttpPort());
		assertEquals("" + m.getHttpPort(), ((ProxySettingsPanel$ProxiesPanel) new ProxySettingsPanel().getPanels()[0]).httpProxyPort.getText());
		f.getProxyConfiguration().setDynamicHTTPPort(false);
	}

	@Test
	public void throttles() throws Exception {
		long t = System.nanoTime();
		get(u + "/big");
		long plain = System.nanoTime() - t;
		f.getThrottleConfiguration().setBandwidth(400);
		m.setThrottling(true);
		t = System.nanoTime();
		get(u + "/big");
		m.setThrottling(false);
		t = System.nanoTime() - t;
		assertTrue(t > 500e6 && t > 4 * plain);
	}

	@Test
	public void externalProxyAndWebInterface() throws Exception {
		ExternalProxyConfiguration x = f.getExternalProxyConfiguration();
		x.setHost("127.0.0.1");
		x.setPort(o);
		x.setEnabled(true);
		assertTrue(get("http://control.proxy/").endsWith("GET http://control.proxy/ "));
		x.setEnabled(false);
		f.getRemoteControlConfiguration().setEnabled(true);
		assertTrue(get("http://control.proxy/throttling/start").contains("Throttling: on"));
		get("http://control.proxy/recording/stop");
		assertTrue(m.isThrottling() && m.getRecordingSession() == null);
		m.setThrottling(false);
		f.getRemoteControlConfiguration().setEnabled(false);
	}

	@Test
	public void accessControl() throws Exception {
		InetAddress a = InetAddress.getByName("127.0.0.2");
		String r = "GET " + u + "/x HTTP/1.0\r\n\r\n";
		assertTrue(raw(a, r).startsWith("HTTP/1.1 403"));
		f.getAccessControlConfiguration().setAllowed(List.of("127.0.0.*"));
		assertTrue(raw(a, r).endsWith("GET /x "));
		f.getAccessControlConfiguration().setAllowed(List.of());
	}

	@Test
	public void breakpoints() throws Exception {
		BreakpointsTool b = c.getTool(BreakpointsTool.class);
		f.getBreakpointsConfiguration().setLocations(List.of("127.0.0.*"));
		TestApp.clickLater("OK");
		SwingUtilities.invokeAndWait(() -> b.getAction().actionPerformed(null));
		b.setActive(true);
		TestApp.clickLater("Execute");
		assertTrue(get(u + "/b").endsWith("GET /b "));
		TestApp.clickLater("Abort");
		assertTrue(get(u + "/b").contains(" 403 "));
		b.setActive(false);
	}

	@Test
	public void maxTransactions() throws Exception {
		f.getRecordingConfiguration().setMaxTransactions(1);
		get(u + "/1");
		get(u + "/2");
		assertEquals(1, s.getTransactions().size());
		f.getRecordingConfiguration().setMaxTransactions(9);
	}
}
