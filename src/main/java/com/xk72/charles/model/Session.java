/*
 * Keeps transactions in insertion order behind the session's monitor and announces changes through
 * a PropertyChangeSupport made on first use. Mutations change the list inside the lock and fire
 * events after leaving it, so listeners run without holding the session. Readers get a copy of the
 * list, never the live one.
 */
package com.xk72.charles.model;

import java.beans.*;
import java.io.Serializable;
import java.util.*;

/**
 * The transactions of one session, in the order they were added; listeners hear each added
 * transaction ("transaction") and a clear ("cleared").
 */
public class Session implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<Transaction> transactions = new ArrayList<Transaction>();
	/**
	 * Transient, so it is null after deserialization and changes() rebuilds it; listeners are
	 * therefore not carried across serialization.
	 */
	private transient PropertyChangeSupport changes;

	public void addTransaction(Transaction t) {
		synchronized (this) {
			transactions.add(t);
		}
		// The old value is null, so PropertyChangeSupport delivers every event, even for a
		// transaction added twice.
		changes().firePropertyChange("transaction", null, t);
	}

	public void addSession(Session session) {
		// Null and this session itself are skipped; copying itself would double every transaction.
		if (session != null && session != this) {
			for (Transaction t : session.getTransactions()) {
				addTransaction(t);
			}
		}
	}

	public synchronized List<Transaction> getTransactions() {
		return new ArrayList<Transaction>(transactions);
	}

	public void clear() {
		synchronized (this) {
			transactions.clear();
		}
		changes().firePropertyChange("cleared", null, this);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changes().addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changes().removePropertyChangeListener(listener);
	}

	private synchronized PropertyChangeSupport changes() {
		if (changes == null) {
			changes = new PropertyChangeSupport(this);
		}
		return changes;
	}
}
