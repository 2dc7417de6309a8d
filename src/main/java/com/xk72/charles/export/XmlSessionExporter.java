package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.File;
import java.io.IOException;

public class XmlSessionExporter implements SessionExporter {
	@Override
	public void export(Session session, File file) throws IOException {
		throw new UnsupportedOperationException("part F");
	}
}
