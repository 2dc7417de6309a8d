/*
 * One step of CharlesContext.shutdown; returning false cancels the exit.
 */
package com.xk72.charles;

public interface ShutdownHandler {
	boolean shutdown(boolean force);
}
