/*
 * Hands the new focus configuration's hosts to the session manager whenever the configuration
 * changes. A null new value clears the focus hosts by passing null.
 */
package com.xk72.charles.gui;

import com.xk72.charles.config.FocusConfiguration;

import java.beans.*;

final class FocusConfigListener implements PropertyChangeListener {
	private final GUIContext context;

	FocusConfigListener(GUIContext context) {
		this.context = context;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent event) {
		FocusConfiguration focus = (FocusConfiguration) event.getNewValue();
		context.getSessionManager().setFocusHosts(focus != null ? focus.getHosts() : null);
	}
}
