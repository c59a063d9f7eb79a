/*
 * Holds one process-wide TaskExecutor, created on the first getInstance call with three threads
 * and a 5000 ms keep-alive.
 */
package com.minobex.uzlearning.executor;

public class SharedExecutor {

	private SharedExecutor() {
	}

	private static TaskExecutor taskExecutor;

	static {
		new SharedExecutor();
	}

	public static synchronized TaskExecutor getInstance() {
		if (taskExecutor == null) {
			taskExecutor = new TaskExecutor(3, 3, 5000);
		}

		return taskExecutor;
	}

}
