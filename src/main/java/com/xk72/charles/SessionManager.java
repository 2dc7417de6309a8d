/*
 * Creates, opens and saves sessions and keeps the set of SessionListeners; opening takes one file
 * or several and can fail with IOException.
 */
package com.xk72.charles;

import com.xk72.charles.model.Session;

import java.io.*;
import java.util.*;

public interface SessionManager {
	void addSessionListener(SessionListener listener);

	void removeSessionListener(SessionListener listener);

	Session newSession();

	Collection<Session> openSessions(List<File> files) throws IOException;

	Session openSession(File file) throws IOException;

	boolean saveSession(Session session, File file) throws IOException;
}
