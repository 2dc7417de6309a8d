/*
 * The program registers no global hotkeys, so there are none to unregister at exit.
 */
package com.xk72.charles.win32.gui;

public final class Win32HotkeyUtils {
	private Win32HotkeyUtils() {
	}

	public static void unregisterHotkeys() {
	}
}
