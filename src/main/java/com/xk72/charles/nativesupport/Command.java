package com.xk72.charles.nativesupport;

/**
 * Runs a command found on PATH; returns its output, or "".
 */
public final class Command {
	public static String run(String... command) {
		try {
			// Output is decoded in the platform charset and the exit status is ignored. A failed
			// start gives "".
			return new String(new ProcessBuilder(command).start().getInputStream().readAllBytes());
		} catch (java.io.IOException e) {
			return "";
		}
	}
}
