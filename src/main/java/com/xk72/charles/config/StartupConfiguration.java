/*
 * Saved window and directory state: the fullscreen and maximised flags, the main window bounds and
 * the current directory, the last two null until set. No setter fires an event or checks its
 * value.
 */
package com.xk72.charles.config;

import java.awt.Rectangle;

public class StartupConfiguration {
	private boolean fullscreen;
	private Rectangle mainWindow;
	private boolean maximised;
	private String currentDirectory;

	public boolean isFullscreen() { return fullscreen; }
	public void setFullscreen(boolean fullscreen) { this.fullscreen = fullscreen; }
	public Rectangle getMainWindow() { return mainWindow; }
	public void setMainWindow(Rectangle mainWindow) { this.mainWindow = mainWindow; }
	public boolean isMaximised() { return maximised; }
	public void setMaximised(boolean maximised) { this.maximised = maximised; }
	public String getCurrentDirectory() { return currentDirectory; }
	public void setCurrentDirectory(String currentDirectory) { this.currentDirectory = currentDirectory; }
}
