package com.xk72.charles.tools.lib;

import java.beans.PropertyChangeListener;

/**
 * A tool of the proxy that can be switched on and off.
 */
public interface CharlesTool {
	boolean isActive();

	void setActive(boolean active);

	void addToolListener(PropertyChangeListener listener);
}
