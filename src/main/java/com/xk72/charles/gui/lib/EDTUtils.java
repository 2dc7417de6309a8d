package com.xk72.charles.gui.lib;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public final class EDTUtils {
	private EDTUtils() {
	}

	/**
	 * Runs the task on the event thread and waits for it; directly when already there.
	 */
	public static void runAndWait(Runnable task) {
		if (SwingUtilities.isEventDispatchThread()) {
			// invokeAndWait throws if called on the event thread itself.
			task.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(task);
			} catch (InterruptedException e) {
				// Returns with the interrupt flag set; the task may not have run.
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e.getCause());
			}
		}
	}
}
