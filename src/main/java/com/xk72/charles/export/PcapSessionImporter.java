package com.xk72.charles.export;

import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

/**
 * A libpcap file (Ethernet, Linux cooked, BSD loopback or raw IP links) into a new session: IPv4 TCP segments are
 * put in order of sequence by connection and direction, and the HTTP/1.x requests of each connection paired with its responses.
 */
public class PcapSessionImporter {
	private record Segment(byte[] data, long time) {
	}

	public Session importSession(File file, Session session) throws IOException {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath())), d = b.duplicate();
		int magic = b.getInt();
		if (magic != 0xa1b2c3d4 && magic != 0xa1b23c4d) {
			b.order(ByteOrder.LITTLE_ENDIAN);
		}
		long div = magic == 0xa1b23c4d || magic == 0x4d3cb2a1 ? 1000000 : 1000;
		int link = b.getInt(20), skip = link == 1 ? 14 : link == 113 ? 16 : link == 0 ? 4 : 0;
		Map<String, TreeMap<Long, Segment>> flows = new LinkedHashMap<String, TreeMap<Long, Segment>>();
		for (int p = 24; p + 16 <= b.limit(); p += 16 + b.getInt(p + 8)) {
			int ip = p + 16 + skip;
			if ((d.get(ip) & 0xf0) != 0x40 || d.get(ip + 9) != 6) {
				continue;
			}
			int tcp = ip + (d.get(ip) & 15) * 4, data = tcp + (d.get(tcp + 12) >> 4 & 15) * 4, end = ip + (d.getShort(ip + 2) & 0xffff);
			String key = addr(d, ip + 12, tcp) + ">" + addr(d, ip + 16, tcp + 2);
			if (end > data) {
				byte[] payload = new byte[end - data];
				d.position(data).get(payload);
				flows.computeIfAbsent(key, k -> new TreeMap<Long, Segment>()).put(d.getInt(tcp + 4) & 0xffffffffL, new Segment(payload, b.getInt(p) * 1000L + (b.getInt(p + 4) & 0xffffffffL) / div));
			}
		}
		Session s = new Session();
		for (String key : flows.keySet()) {
			String[] ends = key.split(">"), to = ends[1].split(":");
			String req = stream(flows.get(key)), res = stream(flows.get(ends[1] + ">" + ends[0]));
			if (!Pattern.compile("[A-Z]+ \\S+ HTTP/1\\.\\d\r\n").matcher(req).lookingAt()) {
				continue;
			}
			try {
				for (int p = 0, q = 0; p < req.length(); ) {
					Transaction t = new Transaction();
					t.setHost(to[0]);
					t.setPort(Integer.parseInt(to[1]));
					t.setStartTime(new Date(flows.get(key).floorEntry(flows.get(key).firstKey() + p).getValue().time()));
					p = SessionTraceImporter.parse(req, p, -1, t, false);
					if (p < 0) {
						break;
					}
					if (q >= 0 && q < res.length()) {
						q = SessionTraceImporter.parse(res, q, -1, t, true);
					}
					s.addTransaction(t);
				}
			} catch (RuntimeException e) {
				// not HTTP, or cut short: the rest of this connection is left out
			}
		}
		return s;
	}

	private static String addr(ByteBuffer d, int ip, int port) {
		return (d.get(ip) & 255) + "." + (d.get(ip + 1) & 255) + "." + (d.get(ip + 2) & 255) + "." + (d.get(ip + 3) & 255) + ":" + (d.getShort(port) & 0xffff);
	}

	private static String stream(TreeMap<Long, Segment> segments) {
		StringBuilder sb = new StringBuilder();
		if (segments != null) {
			for (Map.Entry<Long, Segment> e : segments.entrySet()) {
				String x = new String(e.getValue().data(), ISO_8859_1);
				int done = (int) Math.max(0, sb.length() - e.getKey() + segments.firstKey());
				sb.append(x, Math.min(done, x.length()), x.length());
			}
		}
		return sb.toString();
	}
}
