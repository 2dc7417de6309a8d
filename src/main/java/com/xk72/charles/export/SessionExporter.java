/*
 * Writes a whole session to a file in one format.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.*;

public interface SessionExporter {
	void export(Session session, File file) throws IOException;
}
