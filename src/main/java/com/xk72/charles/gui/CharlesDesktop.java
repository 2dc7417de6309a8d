/*
 * Shows each internal frame as a tab titled with the frame's title and selects it. A listener per
 * frame renames its tab when the title changes and removes the tab once the frame is closed.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.lib.CharlesInternalFrame;

import java.util.*;

import javax.swing.*;

/**
 * Holds the internal frames as tabs; a closed frame leaves.
 */
public class CharlesDesktop extends JTabbedPane {
	public void addFrame(final CharlesInternalFrame frame) {
		addTab(frame.getTitle(), frame);
		frame.setVisible(true);
		frame.addPropertyChangeListener(e -> {
			// The index check skips frames whose tab is already gone.
			if (JInternalFrame.TITLE_PROPERTY.equals(e.getPropertyName()) && indexOfComponent(frame) != -1) {
				setTitleAt(indexOfComponent(frame), frame.getTitle());
			} else if (JInternalFrame.IS_CLOSED_PROPERTY.equals(e.getPropertyName()) && Boolean.TRUE.equals(e.getNewValue())) {
				remove(frame);
			}
		});
		setSelectedComponent(frame);
	}

	public List<CharlesInternalFrame> getAllFrames() {
		List<CharlesInternalFrame> frames = new ArrayList<CharlesInternalFrame>();
		for (int i = 0; i < getTabCount(); i++) {
			frames.add((CharlesInternalFrame) getComponentAt(i));
		}
		return frames;
	}

	public CharlesInternalFrame getSelectedFrame() {
		// Returns null when there are no tabs; the casts rely on tabs being added only through
		// addFrame.
		return (CharlesInternalFrame) getSelectedComponent();
	}
}
