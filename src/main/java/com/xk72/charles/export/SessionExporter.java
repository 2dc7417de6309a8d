package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.File;
import java.io.IOException;

public interface SessionExporter {
	void export(Session session, File file) throws IOException;
}
