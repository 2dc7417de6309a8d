/*
 * Reads a whole capture file into memory and, in one pass over its packet records, keeps the
 * payload of each IPv4 TCP segment. Payloads are keyed first by the directed flow
 * "ip:port>ip:port" and then by sequence number. Each flow is then joined into one stream and
 * requests are parsed from it in turn, each paired with the next response parsed from the reverse
 * flow.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.*;

import java.io.*;
import java.nio.*;
import java.nio.file.Files;
import java.util.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

/**
 * libpcap into a new session: each IPv4 TCP connection's segments in order of sequence, its HTTP/1.x requests
 * paired with its responses.
 */
public class PcapSessionImporter {
	private record Segment(String data, long time) {
	}

	public Session importSession(File file, Session session) throws IOException {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath())), d = b.duplicate();
		// b starts big-endian, so a magic whose top half reads 0xa1b2 means a big-endian file; b
		// then switches to the file's order for record headers, while d, duplicated earlier, stays
		// big-endian for the IP and TCP fields.
		int magic = b.getInt(), link = b.order(magic >>> 16 == 0xa1b2 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN).getInt(20);
		// The nanosecond magic, in either byte order, divides the fraction by 1000000 to get
		// milliseconds, otherwise by 1000; skip is the link header before IP, e.g. 14 bytes for
		// link type 1 and none for unlisted types.
		int div = magic == 0xa1b23c4d || magic == 0x4d3cb2a1 ? 1000000 : 1000, skip = link == 1 ? 14 : link == 113 ? 16 : link == 276 ? 20 : link == 0 ? 4 : 0;
		Map<String, TreeMap<Long, Segment>> flows = new LinkedHashMap<String, TreeMap<Long, Segment>>();
		// Records begin after the 24-byte file header; the captured length at offset 8 of each
		// 16-byte record header gives the next record.
		for (int p = 24; p + 16 < b.limit(); p += 16 + b.getInt(p + 8)) {
			int ip = p + 16 + skip;
			// Only version nibble 4 with protocol field 6 is kept.
			if ((d.get(ip) & 0xf0) != 0x40 || d.get(ip + 9) != 6) {
				continue;
			}
			// Header lengths count 32-bit words: an IHL of 5 puts TCP at ip+20, and a data offset
			// of 8 puts the payload 32 bytes later; end uses the unsigned 16-bit total length.
			int tcp = ip + (d.get(ip) & 15) * 4, data = tcp + (d.get(tcp + 12) >> 4 & 15) * 4, end = ip + d.getChar(ip + 2);
			if (end > data) {
				// Segments without payload are not stored; the sequence number is kept unsigned,
				// and a repeated sequence number replaces the earlier segment.
				flows.computeIfAbsent(addr(d, ip + 12, tcp) + ">" + addr(d, ip + 16, tcp + 2), k -> new TreeMap<Long, Segment>()).put(d.getInt(tcp + 4) & 0xffffffffL,
						new Segment(new String(b.array(), data, end - data, ISO_8859_1), b.getInt(p) * 1000L + (b.getInt(p + 4) & 0xffffffffL) / div));
			}
		}
		Session s = new Session();
		for (String key : flows.keySet()) {
			String[] ends = key.split(">"), to = ends[1].split(":");
			TreeMap<Long, Segment> in = flows.get(key);
			String req = stream(in), res = stream(flows.getOrDefault(ends[1] + ">" + ends[0], new TreeMap<Long, Segment>()));
			try {
				for (int p = 0, q = 0; p >= 0 && p < req.length() && (p > 0 || req.matches("[A-Z]+ \\S+ HTTP/1\\.\\d\r\n(?s).*")); ) {
					Transaction t = new Transaction();
					t.setHost(to[0]);
					t.setPort(Integer.parseInt(to[1]));
					// The request's first byte sits at stream offset p, so with first sequence
					// 1000 and p 350 the segment at or below 1350 gives its time.
					t.setStartTime(new Date(in.floorEntry(in.firstKey() + p).getValue().time()));
					if ((p = SessionTraceImporter.parse(req, p, -1, t, false)) > 0) {
						// Once the response stream is used up, q stays put and the remaining
						// requests are added without a response.
						q = q >= 0 && q < res.length() ? SessionTraceImporter.parse(res, q, -1, t, true) : q;
						s.addTransaction(t);
					}
				}
			} catch (RuntimeException e) {
				// not HTTP, or cut short
			}
		}
		return s;
	}

	private static String addr(ByteBuffer d, int ip, int port) {
		return (d.get(ip) & 255) + "." + (d.get(ip + 1) & 255) + "." + (d.get(ip + 2) & 255) + "." + (d.get(ip + 3) & 255) + ":" + (int) d.getChar(port);
	}

	private static String stream(TreeMap<Long, Segment> segments) {
		StringBuilder sb = new StringBuilder();
		// Each segment is appended from past the bytes already held: with first sequence 1000 and
		// 100 chars held, a 50-char segment at 1080 skips 20 and adds 30; a segment starting
		// beyond the end is appended whole.
		segments.forEach((seq, s) -> sb.append(s.data(), (int) Math.min(Math.max(0, sb.length() - seq + segments.firstKey()), s.data().length()), s.data().length()));
		return sb.toString();
	}
}
