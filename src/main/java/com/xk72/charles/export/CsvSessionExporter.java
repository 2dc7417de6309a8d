package com.xk72.charles.export;

import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * A header row, then one row a transaction.
 */
public class CsvSessionExporter implements SessionExporter {
	@Override
	public void export(Session session, File file) throws IOException {
		try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
			out.print("URL,Method,Status,Message,Start,End,Request Size,Response Size,Content Type\r\n");
			for (Transaction t : session.getTransactions()) {
				Object[] row = { t.getURL(), t.getMethod(), t.getResponseCode(), t.getResponseMessage(), t.getStartTime(), t.getEndTime(), size(t.getRequestBody()), size(t.getResponseBody()),
						t.getResponseHeader() != null ? t.getResponseHeader().getField("Content-Type") : null };
				for (int i = 0; i < row.length; i++) {
					out.print((i > 0 ? "," : "") + (row[i] == null ? "" : "\"" + row[i].toString().replace("\"", "\"\"") + "\""));
				}
				out.print("\r\n");
			}
		}
	}

	private static int size(byte[] b) {
		return b == null ? 0 : b.length;
	}
}
