/*
 * Asks a child process for one variable, cmd echo on Windows and printenv elsewhere, and takes the
 * first output line.
 */
package com.xk72.charles.nativesupport;

import java.io.*;

/**
 * Reads the environment through a child process, for when System.getenv is refused.
 */
public final class NativeUtils {
	private NativeUtils() {
	}

	public static String getEnv(String name) {
		String[] command = OperatingSystem.isWindows() ? new String[] { "cmd", "/c", "echo %" + name + "%" } : new String[] { "printenv", name };
		try {
			Process process = new ProcessBuilder(command).start();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String value = in.readLine();
				// An unset variable yields null, since printenv exits non-zero and cmd echoes
				// %NAME% back unchanged; any exception also gives null.
				return process.waitFor() == 0 && value != null && !value.equals("%" + name + "%") ? value : null;
			}
		} catch (Exception e) {
			return null;
		}
	}
}
