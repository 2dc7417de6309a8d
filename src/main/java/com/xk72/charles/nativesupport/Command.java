package com.xk72.charles.nativesupport;

/**
 * Runs a host command found on PATH and returns its output ("" when it cannot start).
 */
public final class Command {
	public static String run(String... command) {
		try {
			return new String(new ProcessBuilder(command).start().getInputStream().readAllBytes());
		} catch (java.io.IOException e) {
			return "";
		}
	}
}
