/*
 * A Runnable that calls the context's initialize step when run.
 */
package com.xk72.charles.gui;

final class InitTask implements Runnable {
	private final GUIContext context;

	InitTask(GUIContext context) {
		this.context = context;
	}

	@Override
	public final void run() {
		context.initialize();
	}
}
