package com.xk72.charles.gui;

import com.xk72.charles.gui.lib.CharlesInternalFrame;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.JTabbedPane;

/**
 * Holds the internal frames as tabs; selecting a frame brings its tab forward, and a closed frame
 * leaves.
 */
public class CharlesDesktop extends JTabbedPane {
	public void addFrame(final CharlesInternalFrame frame) {
		addTab(frame.getTitle(), frame);
		frame.setVisible(true);
		frame.addPropertyChangeListener(e -> {
			if (JInternalFrame.IS_SELECTED_PROPERTY.equals(e.getPropertyName()) && Boolean.TRUE.equals(e.getNewValue())) {
				setSelectedComponent(frame);
			} else if (JInternalFrame.TITLE_PROPERTY.equals(e.getPropertyName()) && indexOfComponent(frame) != -1) {
				setTitleAt(indexOfComponent(frame), frame.getTitle());
			} else if (JInternalFrame.IS_CLOSED_PROPERTY.equals(e.getPropertyName()) && Boolean.TRUE.equals(e.getNewValue())) {
				remove(frame);
			}
		});
		try {
			frame.setSelected(true);
		} catch (PropertyVetoException e) {
			// stays unselected
		}
	}

	public List<CharlesInternalFrame> getAllFrames() {
		List<CharlesInternalFrame> frames = new ArrayList<CharlesInternalFrame>();
		for (int i = 0; i < getTabCount(); i++) {
			frames.add((CharlesInternalFrame) getComponentAt(i));
		}
		return frames;
	}

	public CharlesInternalFrame getSelectedFrame() {
		return (CharlesInternalFrame) getSelectedComponent();
	}
}
