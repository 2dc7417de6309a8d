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
	String sample = "GET http://a.test/ 200  ok! Hosta.test Transfer-Encodingchunked|POST http://a.test:81/p 302 <&>  Content-Length3 |";

	Session sample() throws IOException {
		return fm.openSession(saz());
	}

	static String text(Session s) {
		String r = "";
		for (Transaction t : s.getTransactions()) {
			r += t.getMethod() + " " + t.getURL() + " " + t.getResponseCode();
			for (Object o : new Object[] { t.getRequestBody(), t.getResponseBody(), t.getRequestHeader(), t.getResponseHeader() }) {
				r += " " + (o instanceof byte[] b ? new String(b) : "");
				for (String[] h : o instanceof HttpFields f ? f : new HttpFields()) {
					r += h[0] + h[1];
				}
			}
			r += "|";
		}
		return r;
	}

	File file(String name, String text) throws IOException {
		File f = dir.newFile(name);
		Files.writeString(f.toPath(), text.replace('\'', '"'));
		return f;
	}

	@Test
	public void saveAsThenOpen() throws Exception {
		File f = dir.newFile("s.chls"), ser = new File(dir.getRoot(), "s.ser");
		assertTrue(fm.saveSession(sample(), f));
		assertEquals(sample, text(fm.openSession(f)));
		f.renameTo(ser);
		assertEquals(sample, text(fm.openSession(ser)));
	}

	@Test
	public void exportThenOpen() throws Exception {
		for (String x : new String[] { "xml", "har", "trace", "csv" }) {
			File f = dir.newFile("e." + x);
			assertTrue(fm.saveSession(sample(), f));
			if (x == "csv") {
				List<String> l = Files.readAllLines(f.toPath());
				assertTrue(l.size() == 3 && l.get(0).startsWith("URL,") && l.get(2).startsWith("\"http://a.test:81/p\",\"POST\""));
			} else {
				assertEquals(x, sample, text(fm.openSession(f)));
			}
		}
	}

	@Test
	public void openHandWrittenHar() throws Exception {
		Session s = fm.openSession(file("h.har", "{'log':{'version':'1.2','creator':{'name':'m','version':'1'},'entries':[{'startedDateTime':'2024-01-02T03:04:05+01:00','time':5.5,'request':{'method':'POST',"
				+ "'url':'http://a.test/x?y','httpVersion':'HTTP/1.1','cookies':[],'headers':[{'name':'H','value':'v'}],'queryString':[],'postData':{'mimeType':'','text':'hi'},"
				+ "'headersSize':-1,'bodySize':2},'response':{'status':404,'statusText':'','httpVersion':'HTTP/1.1','cookies':[],'headers':[],'content':{'size':3,'mimeType':'',"
				+ "'text':'bye'},'redirectURL':'','headersSize':-1,'bodySize':3},'cache':{},'timings':{'send':1,'wait':3.5,'receive':1}}]}}"));
		assertEquals("POST http://a.test/x?y 404 hi bye Hv |", text(s));
	}

	File saz() throws IOException {
		File f = new File(dir.getRoot(), "f.saz");
		String[] raw = { "01_c", "GET http://a.test/ HTTP/1.1\r\nHost: a.test\r\n\r\n", "01_s", "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n2\r\nok\r\n1\r\n!\r\n0\r\n\r\n",
				"02_c", "POST http://a.test:81/p HTTP/1.1\r\nContent-Length: 3\r\n\r\n<&>", "02_s", "HTTP/1.1 302 Found\r\n\r\n" };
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
		assertEquals(sample, text(sample()));
	}

	/**
	 * Ethernet, IPv4, TCP: client port 1 to 80, port 2 to 80 (sent out of order), the responses from 80 to 2 and 1.
	 */
	File pcap() throws IOException {
		ByteBuffer b = ByteBuffer.allocate(999).putInt(0xa1b2c3d4).putInt(0x20004).putLong(0).putInt(65535).putInt(1);
		String p = "POST /b HTTP/1.1\r\nHost: a.test\r\nContent-Length: 4\r\n\r\nbody";
		Object[] s = { 0x10050, 0, "GET /a HTTP/1.1\r\n\r\n", 0x20050, 0, p.substring(0, 9), 0x20050, 20, p.substring(20), 0x20050, 9, p.substring(9, 20),
				0x500002, 0, "HTTP/1.1 201 C\r\n\r\n", 0x500001, 0, "HTTP/1.1 200 A\r\n\r\nA" };
		for (int i = 0; i < s.length; i += 3) {
			String d = (String) s[i + 2];
			b.putInt(7).putInt(0).putInt(54 + d.length()).putInt(0).put(new byte[12]).putShort((short) 0x800).putInt(0x45000028 + d.length()).putInt(0).putInt(0x40060000);
			b.putLong(0x7f0000017f000001L).putInt((int) s[i]).putInt((int) s[i + 1]).putInt(0).putLong(0x5018000000000000L).put(d.getBytes());
		}
		File f = dir.newFile("c.pcap");
		Files.write(f.toPath(), Arrays.copyOf(b.array(), b.position()));
		return f;
	}

	@Test
	public void openPcap() throws Exception {
		Session s = fm.openSession(pcap());
		assertEquals("GET http://127.0.0.1/a 200  A  |POST http://a.test/b 201 body  Hosta.testContent-Length4 |7000", text(s) + s.getTransactions().get(0).getStartTime().getTime());
	}

	@Test
	public void openLooseFiles() throws Exception {
		Collection<Session> l = fm.openSessions(List.of(file("a.amf", "x"), file("b.json", "{}"), file("c.bin", "z")));
		assertTrue(l.size() == 1 && text(l.iterator().next()).matches("GET http://Imported/a.amf 0  x.*\\|GET .*json.*\\|GET http://Imported/c.bin 0  z  \\|"));
	}

	@Test
	public void importSeveral() throws Exception {
		File trace = dir.newFile("i.trace");
		fm.saveSession(sample(), trace);
		assertEquals(7, fm.importAsSingleSession(new File[] { trace, pcap(), saz(), file("i.json", "{}") }).getTransactions().size());
	}

	@Test
	public void saveUnknownExtension() throws Exception {
		File f = new File(dir.getRoot(), "s.txt");
		assertFalse(fm.saveSession(sample(), f) || f.exists());
	}
}
