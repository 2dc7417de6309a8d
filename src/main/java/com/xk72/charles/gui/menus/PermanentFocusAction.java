package com.xk72.charles.gui.menus;

import java.awt.*;
import java.awt.event.ActionEvent;

import javax.swing.*;

/**
 * Runs a TransferHandler action on the component that holds the permanent focus, so a menu click
 * acts on the text field the user was in.
 */
final class PermanentFocusAction extends AbstractAction {
	private final Action action;

	PermanentFocusAction(Action action) {
		this.action = action;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// The permanent owner outlasts the menu's temporary focus; with no owner the click does
		// nothing.
		Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		if (owner != null) {
			action.actionPerformed(new ActionEvent(owner, e.getID(), (String) action.getValue(Action.NAME)));
		}
	}
}
