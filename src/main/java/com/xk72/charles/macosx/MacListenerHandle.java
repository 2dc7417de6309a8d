package com.xk72.charles.macosx;

import java.beans.PropertyChangeListener;

/**
 * A listener registered with MacProxySupport, for its removal.
 */
public final class MacListenerHandle {
	/**
	 * Final, so a handle always refers to the listener it was made with.
	 */
	public final PropertyChangeListener listener;

	public MacListenerHandle(PropertyChangeListener listener) {
		this.listener = listener;
	}
}
