/*
 * Opens, imports and saves sessions, choosing the importer or exporter from each file's extension.
 * Session-format files (chls, ser, xml, har, saz, trace, pcap) each become their own session,
 * while amf, json and any unrecognised files each become a single transaction in one shared
 * converted session. Each session produced is announced to the registered listeners before it is
 * returned. The listener list is guarded by this object's lock; it is copied under the lock and
 * the listeners are called outside it.
 */
package com.xk72.charles;

import com.xk72.charles.export.CharlesSessionExporter;
import com.xk72.charles.export.CharlesSessionImporter;
import com.xk72.charles.export.CsvSessionExporter;
import com.xk72.charles.export.HarSessionExporter;
import com.xk72.charles.export.HarSessionImporter;
import com.xk72.charles.export.PcapSessionImporter;
import com.xk72.charles.export.SessionExporter;
import com.xk72.charles.export.SessionSazImporter;
import com.xk72.charles.export.SessionTraceImporter;
import com.xk72.charles.export.TraceSessionExporter;
import com.xk72.charles.export.XmlSessionExporter;
import com.xk72.charles.export.XmlSessionImporter;
import com.xk72.charles.lib.ExtensionFileFilter;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.IOHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class SessionImporter implements SessionManager {
	protected final ExtensionFileFilter charlesFormat = new ExtensionFileFilter();
	/**
	 * Accepted for reading only; saveSession has no exporter for it.
	 */
	protected final ExtensionFileFilter legacyFormat;
	protected final ExtensionFileFilter amfFormat;
	protected final ExtensionFileFilter jsonFormat;
	protected final ExtensionFileFilter traceFormat;
	protected final ExtensionFileFilter xmlFormat;
	protected final ExtensionFileFilter harFormat;
	protected final ExtensionFileFilter sazFormat;
	protected final ExtensionFileFilter pcapFormat;
	/**
	 * Used only by saveSession, as there is no CSV importer.
	 */
	private ExtensionFileFilter csvFormat;
	/**
	 * Created lazily by the first addSessionListener, so null means no listener has ever been
	 * added.
	 */
	private List<SessionListener> listeners;

	public SessionImporter() {
		charlesFormat.addExtension("chls"); //$NON-NLS-1$
		charlesFormat.setDescription("Charles Session File"); //$NON-NLS-1$
		legacyFormat = new ExtensionFileFilter();
		legacyFormat.addExtension("ser"); //$NON-NLS-1$
		legacyFormat.setDescription("Legacy Charles Session File"); //$NON-NLS-1$
		amfFormat = new ExtensionFileFilter();
		amfFormat.addExtension("amf"); //$NON-NLS-1$
		amfFormat.addExtension("amf0"); //$NON-NLS-1$
		amfFormat.addExtension("amf3"); //$NON-NLS-1$
		amfFormat.setDescription("AMF Dumps"); //$NON-NLS-1$
		jsonFormat = new ExtensionFileFilter();
		jsonFormat.addExtension("json"); //$NON-NLS-1$
		jsonFormat.setDescription("JSON Dumps"); //$NON-NLS-1$
		traceFormat = new ExtensionFileFilter();
		traceFormat.addExtension("trace"); //$NON-NLS-1$
		traceFormat.setDescription("HTTP Trace Files"); //$NON-NLS-1$
		xmlFormat = new ExtensionFileFilter();
		xmlFormat.addExtension("xml"); //$NON-NLS-1$
		xmlFormat.setDescription("XML Session File"); //$NON-NLS-1$
		harFormat = new ExtensionFileFilter();
		harFormat.addExtension("har"); //$NON-NLS-1$
		harFormat.setDescription("HTTP Archive"); //$NON-NLS-1$
		sazFormat = new ExtensionFileFilter();
		sazFormat.addExtension("saz"); //$NON-NLS-1$
		sazFormat.setDescription("Fiddler session"); //$NON-NLS-1$
		pcapFormat = new ExtensionFileFilter();
		pcapFormat.addExtension("pcap"); //$NON-NLS-1$
		pcapFormat.setDescription("Libpcap Files"); //$NON-NLS-1$
		csvFormat = new ExtensionFileFilter("csv", "Comma Separated File"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public final synchronized void addSessionListener(SessionListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<SessionListener>();
		}
		listeners.add(listener);
	}

	public final synchronized void removeSessionListener(SessionListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	/**
	 * Copies the list under the lock so listeners run without holding it and can add or remove
	 * listeners during the callback.
	 */
	private void fireSessionOpened(Session session) {
		List<SessionListener> currentListeners = null;
		synchronized (this) {
			if (listeners != null) {
				currentListeners = new ArrayList<SessionListener>(listeners);
			}
		}
		if (currentListeners != null) {
			for (SessionListener listener : currentListeners) {
				listener.sessionOpened(session);
			}
		}
	}

	private void fireSessionOpened(Session session, File file) {
		List<SessionListener> currentListeners = null;
		synchronized (this) {
			if (listeners != null) {
				currentListeners = new ArrayList<SessionListener>(listeners);
			}
		}
		if (currentListeners != null) {
			for (SessionListener listener : currentListeners) {
				listener.sessionOpened(session, file);
			}
		}
	}

	private void fireSessionCreated(Session session) {
		List<SessionListener> currentListeners = null;
		synchronized (this) {
			if (listeners != null) {
				currentListeners = new ArrayList<SessionListener>(listeners);
			}
		}
		if (currentListeners != null) {
			for (SessionListener listener : currentListeners) {
				listener.sessionCreated(session);
			}
		}
	}

	/**
	 * Notifies the listeners like fireSessionOpened, then returns the same session so callers can
	 * add it in one expression.
	 */
	private Session announceSession(Session session) {
		List<SessionListener> currentListeners = null;
		synchronized (this) {
			if (listeners != null) {
				currentListeners = new ArrayList<SessionListener>(listeners);
			}
		}
		if (currentListeners != null) {
			for (SessionListener listener : currentListeners) {
				listener.sessionOpened(session);
			}
		}
		return session;
	}

	private Session announceSession(Session session, File file) {
		List<SessionListener> currentListeners = null;
		synchronized (this) {
			if (listeners != null) {
				currentListeners = new ArrayList<SessionListener>(listeners);
			}
		}
		if (currentListeners != null) {
			for (SessionListener listener : currentListeners) {
				listener.sessionOpened(session, file);
			}
		}
		return session;
	}

	/**
	 * Listeners get sessionCreated here, not sessionOpened.
	 */
	public final Session newSession() {
		Session session = new Session();
		List<SessionListener> currentListeners = null;
		synchronized (this) {
			if (listeners != null) {
				currentListeners = new ArrayList<SessionListener>(listeners);
			}
		}
		if (currentListeners != null) {
			for (SessionListener listener : currentListeners) {
				listener.sessionCreated(session);
			}
		}
		return session;
	}

	/**
	 * The first matching filter wins, in the order below. For example, [a.amf, b.har, c.txt]
	 * returns the har session first and then one converted session holding the transactions for
	 * a.amf and c.txt. Trace and pcap sessions are announced without their file.
	 */
	protected final Collection<Session> importSessions(File[] files) throws IOException {
		Collection<Session> importedSessions = new ArrayList<Session>();
		Session convertedSession = null;
		for (File file : files) {
			if (amfFormat.accept(file)) {
				// Passing the running convertedSession lets later amf, json and raw files add to
				// the same session.
				convertedSession = importAmf(file, convertedSession);
			} else if (traceFormat.accept(file)) {
				Session session = importTrace(file, null);
				importedSessions.add(announceSession(session));
			} else if (jsonFormat.accept(file)) {
				convertedSession = importJson(file, convertedSession);
			} else if (xmlFormat.accept(file)) {
				Session session = importXml(file, null);
				importedSessions.add(announceSession(session, file));
			} else if (harFormat.accept(file)) {
				Session session = importHar(file, null);
				importedSessions.add(announceSession(session, file));
			} else if (sazFormat.accept(file)) {
				Session session = importSaz(file, null);
				importedSessions.add(announceSession(session, file));
			} else if (charlesFormat.accept(file) || legacyFormat.accept(file)) {
				Session session = readCharlesSession(file);
				importedSessions.add(announceSession(session, file));
			} else if (pcapFormat.accept(file)) {
				Session session = importPcap(file, null);
				importedSessions.add(announceSession(session));
			} else {
				convertedSession = importRaw(file, convertedSession);
			}
		}
		// Announced once, after the loop, and placed after every per-file session.
		if (convertedSession != null) {
			announceSession(convertedSession);
			importedSessions.add(convertedSession);
		}
		return importedSessions;
	}

	public final Collection<Session> openSessions(List<File> files) throws IOException {
		return importSessions(files.toArray(new File[files.size()]));
	}

	/**
	 * Every file feeds the one new session: some importers write into it and others return a
	 * session that is then added to it. Listeners are told only once, at the end, with no file.
	 */
	protected final Session importAsSingleSession(File[] files) throws IOException {
		Session s = new Session();
		for (File file : files) {
			if (amfFormat.accept(file)) {
				importAmf(file, s);
			} else if (traceFormat.accept(file)) {
				Session session = importTrace(file, s);
				s.addSession(session);
			} else if (jsonFormat.accept(file)) {
				importJson(file, s);
			} else if (xmlFormat.accept(file)) {
				importXml(file, s);
			} else if (harFormat.accept(file)) {
				importHar(file, s);
			} else if (sazFormat.accept(file)) {
				importSaz(file, s);
			} else if (charlesFormat.accept(file) || legacyFormat.accept(file)) {
				Session session = readCharlesSession(file);
				s.addSession(session);
			} else if (pcapFormat.accept(file)) {
				Session session = importPcap(file, s);
				s.addSession(session);
			} else {
				importRaw(file, s);
			}
		}
		announceSession(s);
		return s;
	}

	/**
	 * For a single file, the collection holds the one session that file produced.
	 */
	public final Session openSession(File file) throws IOException {
		Collection<Session> sessions = importSessions(new File[] { file });
		if (!sessions.isEmpty()) {
			return sessions.iterator().next();
		}
		return null;
	}

	/**
	 * Returns false without writing for extensions that have no exporter here, such as amf, json,
	 * saz, pcap or ser.
	 */
	public final boolean saveSession(Session session, File file) throws IOException {
		SessionExporter exporter;
		if (charlesFormat.accept(file)) {
			exporter = new CharlesSessionExporter();
		} else if (csvFormat.accept(file)) {
			exporter = new CsvSessionExporter();
		} else if (traceFormat.accept(file)) {
			exporter = new TraceSessionExporter();
		} else if (xmlFormat.accept(file)) {
			exporter = new XmlSessionExporter();
		} else if (harFormat.accept(file)) {
			exporter = new HarSessionExporter();
		} else {
			return false;
		}
		exporter.export(session, file);
		return true;
	}

	private static Session readCharlesSession(File file) throws IOException {
		return new CharlesSessionImporter().importSession(file, null);
	}

	private Session importAmf(File file, Session session) throws IOException {
		Session target = session != null ? session : new Session();
		addFileAsTransaction(file, "application/x-amf", target); //$NON-NLS-1$
		return target;
	}

	private Session importJson(File file, Session session) throws IOException {
		Session target = session != null ? session : new Session();
		addFileAsTransaction(file, "text/json", target); //$NON-NLS-1$
		return target;
	}

	private Session importRaw(File file, Session session) throws IOException {
		Session target = session != null ? session : new Session();
		addFileAsTransaction(file, null, target);
		return target;
	}

	/**
	 * Reads the whole file into memory and makes it the response body of a single completed
	 * transaction with host "Imported" and path "/" plus the file name. Every timestamp is the
	 * file's last-modified time, so the transaction has zero duration.
	 */
	private void addFileAsTransaction(File file, String contentType, Session session) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
		FileInputStream fis = new FileInputStream(file);
		try {
			IOHelper.copy(fis, bos);
		} finally {
			fis.close();
		}
		byte[] body = bos.toByteArray();
		Transaction t = new Transaction();
		t.setHost("Imported"); //$NON-NLS-1$
		t.setPath("/" + file.getName()); //$NON-NLS-1$
		t.setStatus(Transaction.STATUS_COMPLETE);
		t.setStartTime(new Date(file.lastModified()));
		t.setRequestBeginTime(new Date(file.lastModified()));
		t.setRequestCompleteTime(new Date(file.lastModified()));
		t.setResponseBeginTime(new Date(file.lastModified()));
		t.setEndTime(new Date(file.lastModified()));
		HttpFields fields = new HttpFields();
		// A null content type leaves the response header with no fields.
		if (contentType != null) {
			fields.addField("Content-Type", contentType); //$NON-NLS-1$
		}
		t.setResponseHeader(fields);
		t.setResponseBody(body);
		session.addTransaction(t);
	}

	/**
	 * Returns every byte of the file, using a buffer presized to the file's length.
	 */
	private static byte[] readFile(File file) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
		FileInputStream fis = new FileInputStream(file);
		IOHelper.copy(fis, bos);
		fis.close();
		return bos.toByteArray();
	}

	/**
	 * Each helper below uses a new importer per call; a non-null session is passed as the target
	 * and null lets the importer create its own.
	 */
	private static Session importTrace(File file, Session session) throws IOException {
		return new SessionTraceImporter().importSession(file, session);
	}

	private static Session importXml(File file, Session session) throws IOException {
		return new XmlSessionImporter().importSession(file, session);
	}

	private static Session importHar(File file, Session session) {
		return new HarSessionImporter().importSession(file, session);
	}

	private static Session importSaz(File file, Session session) throws IOException {
		return new SessionSazImporter().importSession(file, session);
	}

	private static Session importPcap(File file, Session session) throws IOException {
		return new PcapSessionImporter().importSession(file, session);
	}
}
