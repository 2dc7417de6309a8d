/*
 * Declares a single boolean query, isInBackground, for implementations to answer.
 */
package com.xk72.charles.macosx.gui;

public interface MacIntegration {
	boolean isInBackground();
}
