package com.xk72.charles;

import static org.junit.Assert.*;

import com.xk72.charles.model.*;
import com.xk72.proxy.http.HttpFields;
import java.io.*;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class SessionFilesTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	FileManagerImpl fm = new FileManagerImpl();

	static Session sample() {
		Session s = new Session();
		for (int i = 0; i < 2; i++) {
			Transaction t = new Transaction();
			t.setMethod(i == 0 ? "GET" : "POST");
			t.setHost("localhost");
			t.setPort(8080);
			t.setPath("/p?q=" + i);
			t.setRequestHeader(new HttpFields());
			t.getRequestHeader().addField("Host", "localhost:8080");
			t.setRequestBody(i == 0 ? null : "a=\"<1>\"".getBytes());
			t.setResponseCode(200 + i);
			t.setResponseMessage("OK");
			t.setResponseHeader(new HttpFields());
			t.getResponseHeader().addField("Content-Type", "text/plain");
			t.setResponseBody(("r" + i).getBytes());
			s.addTransaction(t);
		}
		return s;
	}

	static String text(Session s) {
		String r = "";
		for (Transaction t : s.getTransactions()) {
			r += t.getMethod() + " " + t.getURL() + " " + t.getResponseCode() + " " + str(t.getRequestBody()) + " " + str(t.getResponseBody());
			for (HttpFields f : new HttpFields[] { t.getRequestHeader(), t.getResponseHeader() }) {
				for (String[] h : f != null ? f : new HttpFields()) {
					r += " " + h[0] + h[1];
				}
			}
			r += "|";
		}
		return r;
	}

	static String str(byte[] b) {
		return b == null ? null : new String(b);
	}

	File file(String name, String text) throws IOException {
		File f = new File(dir.getRoot(), name);
		Files.writeString(f.toPath(), text.replace('\'', '"'));
		return f;
	}

	@Test
	public void saveAsThenOpen() throws Exception {
		File f = file("s.chls", ""), ser = file("s.ser", "");
		assertTrue(fm.saveSession(sample(), f));
		try (ObjectOutputStream o = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(ser)))) {
			o.writeObject(sample());
		}
		assertEquals(text(sample()), text(fm.openSession(f)));
		assertEquals(text(sample()), text(fm.openSession(ser)));
	}

	@Test
	public void exportThenOpen() throws Exception {
		for (String x : new String[] { "xml", "har", "trace" }) {
			File f = file("e." + x, "");
			assertTrue(fm.saveSession(sample(), f));
			assertEquals(x, text(sample()), text(fm.openSession(f)));
		}
		File f = file("e.csv", "");
		assertTrue(fm.saveSession(sample(), f));
		List<String> l = Files.readAllLines(f.toPath());
		assertEquals(3, l.size());
		assertTrue(l.get(0).startsWith("URL,") && l.get(2).startsWith("\"http://localhost:8080/p?q=1\",\"POST\",\"201\""));
	}

	@Test
	public void openHandWrittenHar() throws Exception {
		Session s = fm.openSession(file("h.har", "{'log':{'version':'1.2','creator':{'name':'me','version':'1'},'entries':[{'startedDateTime':'2024-01-02T03:04:05.250+01:00','time':50,"
				+ "'request':{'method':'POST','url':'http://a.test/x?y=1','httpVersion':'HTTP/1.1','cookies':[],'headers':[{'name':'H','value':'v'}],'queryString':[{'name':'y','value':'1'}],"
				+ "'postData':{'mimeType':'text/plain','text':'hi'},'headersSize':-1,'bodySize':2},'response':{'status':404,'statusText':'No','httpVersion':'HTTP/1.1','cookies':[],'headers':[],"
				+ "'content':{'size':3,'mimeType':'text/plain','text':'bye'},'redirectURL':'','headersSize':-1,'bodySize':3},'cache':{},'timings':{'send':1,'wait':48,'receive':1}}]}}"));
		assertEquals("POST http://a.test/x?y=1 404 hi bye Hv|", text(s));
		assertEquals(1704161045250L, s.getTransactions().get(0).getStartTime().getTime());
	}

	File saz() throws IOException {
		File f = new File(dir.getRoot(), "f.saz");
		String[] raw = { "01_c", "GET http://a.test/ HTTP/1.1\r\nHost: a.test\r\n\r\n", "01_s", "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n2\r\nok\r\n1\r\n!\r\n0\r\n\r\n",
				"02_c", "POST http://a.test:81/p HTTP/1.1\r\nContent-Length: 2\r\n\r\nhi", "02_s", "HTTP/1.1 302 Found\r\nContent-Length: 0\r\n\r\n" };
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
			for (int i = 0; i < 8; i++) {
				z.putNextEntry(new ZipEntry("raw/" + raw[i++] + ".txt"));
				z.write(raw[i].getBytes());
			}
		}
		return f;
	}

	@Test
	public void openSaz() throws Exception {
		assertEquals("GET http://a.test/ 200 null ok! Hosta.test Transfer-Encodingchunked|POST http://a.test:81/p 302 hi null Content-Length2 Content-Length0|",
				text(fm.openSession(saz())));
	}

	File pcap() throws IOException {
		ByteBuffer b = ByteBuffer.allocate(999).putInt(0xa1b2c3d4).putInt(0x20004).putLong(0).putInt(65535).putInt(1);
		String post = "POST /b HTTP/1.1\r\nHost: a.test\r\nContent-Length: 4\r\n\r\nbody";
		segment(b, 1, 80, 0, "GET /a HTTP/1.1\r\n\r\n");
		segment(b, 2, 80, 0, post.substring(0, 9));
		segment(b, 2, 80, 20, post.substring(20));
		segment(b, 2, 80, 9, post.substring(9, 20));
		segment(b, 80, 2, 0, "HTTP/1.1 201 C\r\nContent-Length: 0\r\n\r\n");
		segment(b, 80, 1, 0, "HTTP/1.1 200 A\r\n\r\nA");
		File f = new File(dir.getRoot(), "c.pcap");
		Files.write(f.toPath(), Arrays.copyOf(b.array(), b.position()));
		return f;
	}

	static void segment(ByteBuffer b, int from, int to, int seq, String data) {
		b.putInt(7).putInt(0).putInt(54 + data.length()).putInt(0).put(new byte[12]).putShort((short) 0x800);
		b.putShort((short) 0x4500).putShort((short) (40 + data.length())).putInt(0).putInt(0x40060000).putInt(0x7f000001).putInt(0x7f000001);
		b.putShort((short) from).putShort((short) to).putInt(seq + 99).putInt(0).putInt(0x50180000).putInt(0).put(data.getBytes());
	}

	@Test
	public void openPcap() throws Exception {
		Session s = fm.openSession(pcap());
		assertEquals("GET http://127.0.0.1/a 200 null A|POST http://a.test/b 201 body null Hosta.test Content-Length4 Content-Length0|", text(s));
		assertEquals(7000, s.getTransactions().get(0).getStartTime().getTime());
	}

	@Test
	public void openLooseFiles() throws Exception {
		Collection<Session> l = fm.openSessions(List.of(file("a.amf", "x"), file("b.json", "{}"), file("c.bin", "z")));
		assertEquals(1, l.size());
		assertEquals("GET http://Imported/a.amf 0 null x|GET http://Imported/b.json 0 null {}|GET http://Imported/c.bin 0 null z|", text(l.iterator().next()).replaceAll(" Content-Type[^|]*", ""));
	}

	@Test
	public void importSeveral() throws Exception {
		File trace = file("i.trace", ""), chls = file("i.chls", "");
		fm.saveSession(sample(), trace);
		fm.saveSession(sample(), chls);
		assertEquals(9, fm.importAsSingleSession(new File[] { trace, chls, pcap(), saz(), file("i.json", "{}") }).getTransactions().size());
	}

	@Test
	public void saveUnknownExtension() throws Exception {
		File f = new File(dir.getRoot(), "s.txt");
		assertFalse(fm.saveSession(sample(), f));
		assertFalse(f.exists());
	}
}
