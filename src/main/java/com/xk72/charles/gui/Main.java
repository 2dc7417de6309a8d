package com.xk72.charles.gui;

/**
 * Starts the program: the context, the splash, initialization, then the main window.
 */
public final class Main {
	private Main() {
	}

	public static void main(String[] args) {
		GUIContext context = new GUIContext();
		context.splashWindow = new SplashWindow(context.getVersionName());
		context.splashWindow.setVisible(true);
		// The splash is shown before initialization starts, so it covers the start.
		context.launchInitialization();
		context.openFrameLater();
	}
}
