/*
 * Callbacks for a session that is created, or opened with or without its source file.
 */
package com.xk72.charles;

import com.xk72.charles.model.Session;

import java.io.File;

public interface SessionListener {
	void sessionCreated(Session session);

	void sessionOpened(Session session);

	void sessionOpened(Session session, File file);
}
