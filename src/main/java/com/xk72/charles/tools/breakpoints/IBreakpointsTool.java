/*
 * Adds to the GUI tool contract a method returning the tool's key stroke.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.tools.gui.CharlesGUITool;

import javax.swing.KeyStroke;

public interface IBreakpointsTool extends CharlesGUITool {
	KeyStroke getAccelerator();
}
