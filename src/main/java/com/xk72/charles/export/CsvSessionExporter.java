/*
 * Writes one CSV line per transaction, with every field quoted and each row ended by CRLF.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.*;

import java.io.*;

/**
 * A header row, then one row a transaction.
 */
public class CsvSessionExporter implements SessionExporter {
	@Override
	public void export(Session session, File file) throws IOException {
		try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
			out.print("URL,Method,Status,Message,Start,End,Request Size,Response Size\r\n");
			for (Transaction t : session.getTransactions()) {
				String row = "";
				for (Object o : new Object[] { t.getURL(), t.getMethod(), t.getResponseCode(), t.getResponseMessage(), t.getStartTime(), t.getEndTime(), t.getRequestBody(), t.getResponseBody() }) {
					// Bodies become their byte length and nulls become empty text. Inner quotes
					// are doubled, so He said "hi" becomes "He said ""hi""".
					o = o instanceof byte[] ? ((byte[]) o).length : o == null ? "" : o;
					row += ",\"" + o.toString().replace("\"", "\"\"") + "\"";
				}
				// Each field adds a leading comma, and substring(1) drops the first one.
				out.print(row.substring(1) + "\r\n");
			}
		}
	}
}
