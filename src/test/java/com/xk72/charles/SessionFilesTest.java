/*
 * Round-trips sessions through the file manager's save and open paths for each format, starting
 * from a two-transaction fixture built as a zip of raw request and response texts. text() flattens
 * a session into one string, and sample is the expected flattening of that fixture, so most checks
 * are one string comparison.
 */
package com.xk72.charles;

import static org.junit.Assert.*;

import com.xk72.charles.model.*;
import com.xk72.proxy.http.HttpFields;
import java.io.*;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.*;
import org.junit.Test;

public class SessionFilesTest {
	FileManagerImpl fm = new FileManagerImpl();
	String sample = "GET http://a.test/ 200  ok Hosta.test Transfer-Encodingchunked|POST http://a.test:81/p 302 <&>  Content-Length3 |";

	Session sample() throws IOException {
		return fm.openSession(saz());
	}

	String text(Session s) {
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

	File f(String name) {
		return new File("target", name);
	}

	File file(String name, String text) throws IOException {
		// Single quotes become double quotes so JSON can be written inline.
		return Files.writeString(f(name).toPath(), text.replace('\'', '"')).toFile();
	}

	@Test
	public void saveAsThenOpen() throws Exception {
		File f = f("s.chls"), s = f("s.ser");
		fm.saveSession(sample(), f);
		assertEquals(sample, text(fm.openSession(f)));
		f.renameTo(s);
		assertEquals(sample, text(fm.openSession(s)));
	}

	@Test
	public void exportThenOpen() throws Exception {
		for (String x : "xml har trace csv".split(" ")) {
			File f = f("e." + x);
			fm.saveSession(sample(), f);
			if (x.equals("csv")) {
				// CSV is checked only for shape: a header line starting with URL, then two
				// CRLF-ended rows whose first field is a quoted http URL.
				assertTrue(Files.readString(f.toPath()).matches("URL,.*(\r\n\"http.*){2}\r\n"));
			} else {
				assertEquals(x, sample, text(fm.openSession(f)));
			}
		}
	}

	@Test
	public void openHandMadeHar() throws Exception {
		assertEquals("GET http://a.test/x?y 404  bye Hv |", text(fm.openSession(file("h.har", "{'log':{'version':'1.2','creator':{'name':'m','version':'1'},'entries':[{"
				+ "'startedDateTime':'2024-01-02T03:04:05+01:00','time':5,'request':{'method':'GET','url':'http://a.test/x?y','httpVersion':'HTTP/1.1','cookies':[],'headers':[{'name':'H','value':'v'}],"
				+ "'queryString':[],'headersSize':-1,'bodySize':0},'response':{'status':404,'statusText':'','httpVersion':'HTTP/1.1','cookies':[],'headers':[],'content':{'size':3,'mimeType':'','text':'bye'},"
				+ "'redirectURL':'','headersSize':-1,'bodySize':3},'cache':{},'timings':{'send':1,'wait':3,'receive':1}}]}}"))));
	}

	File saz() throws IOException {
		File f = f("f.saz");
		String[] r = { "01_c", "GET http://a.test/ HTTP/1.1\r\nHost: a.test\r\n\r\n", "01_s", "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n2\r\nok\r\n0\r\n\r\n",
				"02_c", "POST http://a.test:81/p HTTP/1.1\r\nContent-Length: 3\r\n\r\n<&>", "02_s", "HTTP/1.1 302 F\r\n\r\n" };
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
			// i also advances inside the body, so each pass takes a name and its content, and four
			// entries named raw/<name>.txt are written.
			for (int i = 0; i < 8; i++) {
				z.putNextEntry(new ZipEntry("raw/" + r[i++] + ".txt"));
				z.write(r[i].getBytes());
			}
		}
		return f;
	}

	@Test
	public void openSaz() throws Exception {
		assertEquals(sample, text(sample()));
	}

	File pcap(int link) throws IOException {
		// The per-record link header is 14 bytes for link type 1 and 20 otherwise; the POST text
		// is split over two records, its later part first.
		ByteBuffer b = ByteBuffer.allocate(999).putInt(0xa1b2c3d4).putInt(0x20004).putLong(0).putInt(65535).putInt(link);
		int e = link == 1 ? 14 : 20;
		String p = "POST /b HTTP/1.1\r\nHost: a.test\r\nContent-Length: 4\r\n\r\nbody";
		Object[] o = { 0x10050, 0, "GET /a HTTP/1.1\r\n\r\n", 0x20050, 20, p.substring(20), 0x20050, 0, p.substring(0, 20),
				0x500002, 0, "HTTP/1.1 201 C\r\n\r\n", 0x500001, 0, "HTTP/1.1 200 A\r\n\r\nA" };
		for (int i = 0; i < o.length; i += 3) {
			String d = (String) o[i + 2];
			// The third int, 40 plus link header plus payload, counts the 40 bytes of fixed fields
			// written after the link header.
			b.putInt(7).putInt(0).putInt(40 + e + d.length()).putInt(0).put(new byte[e]).putInt(0x45000028 + d.length()).putInt(0).putInt(0x40060000);
			b.putLong(0x7f0000017f000001L).putInt((int) o[i]).putInt((int) o[i + 1]).putInt(0).putLong(0x5018000000000000L).put(d.getBytes());
		}
		return Files.write(f("c.pcap").toPath(), Arrays.copyOf(b.array(), b.position())).toFile();
	}

	@Test
	public void openPcap() throws Exception {
		for (int link : new int[] { 1, 276 }) {
			// Both link types must give the same two transactions, with the POST rebuilt into its
			// 4-byte body.
			assertEquals("GET http://127.0.0.1/a 200  A  |POST http://a.test/b 201 body  Hosta.testContent-Length4 |", text(fm.openSession(pcap(link))));
		}
	}

	@Test
	public void openLooseFiles() throws Exception {
		var l = fm.openSessions(List.of(file("a.amf", "x"), file("b.json", "{}"), file("c.bin", "z")));
		assertTrue(l.size() == 1 && text(l.iterator().next()).matches("GET http://Imported/a.amf 0  x.*json.*bin 0  z  \\|"));
	}

	@Test
	public void importSeveral() throws Exception {
		fm.saveSession(sample(), f("i.trace"));
		// 7 is 2 from the trace, 2 from the pcap, 2 from the saz and 1 from the JSON file, as
		// openLooseFiles turns such a file into one transaction.
		assertEquals(7, fm.importAsSingleSession(new File[] { f("i.trace"), pcap(1), saz(), file("i.json", "{}") }).getTransactions().size());
	}

	@Test
	public void saveUnknownType() throws Exception {
		File f = f("s.txt");
		// An unknown extension must return false and leave no file.
		assertFalse(fm.saveSession(sample(), f) || f.exists());
	}
}
