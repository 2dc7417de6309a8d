package com.xk72.charles.nativesupport;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs a host command found on PATH and returns its output ("" when it cannot start).
 */
public final class Command {
	private Command() {
	}

	public static String run(String... command) {
		try {
			Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			String out = new String(p.getInputStream().readAllBytes());
			p.waitFor();
			return out;
		} catch (Exception e) {
			Logger.getLogger("com.xk72.charles.nativesupport.Command").log(Level.WARNING, command[0], e);
			return "";
		}
	}
}
