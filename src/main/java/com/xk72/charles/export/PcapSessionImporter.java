package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.File;
import java.io.IOException;

public class PcapSessionImporter {
	public Session importSession(File file, Session session) throws IOException {
		throw new UnsupportedOperationException("part F");
	}
}
