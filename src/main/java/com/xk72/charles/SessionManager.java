package com.xk72.charles;

import com.xk72.charles.model.Session;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

public interface SessionManager {
	void addSessionListener(SessionListener listener);

	void removeSessionListener(SessionListener listener);

	Session newSession();

	Collection<Session> openSessions(List<File> files) throws IOException;

	Session openSession(File file) throws IOException;

	boolean saveSession(Session session, File file) throws IOException;
}
