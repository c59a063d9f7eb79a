/*
 * Wraps a ThreadPoolExecutor that is created lazily on the first execute call, using the sizes
 * given to the constructor.
 */
package com.minobex.uzlearning.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

	private int corePoolSize;
	private int maxPoolSize;
	private long keepAliveMillis;

	private ThreadPoolExecutor executor;

	public TaskExecutor(int corePoolSize, int maxPoolSize, long keepAliveMillis) {
		this.corePoolSize = corePoolSize;
		this.maxPoolSize = maxPoolSize;
		this.keepAliveMillis = keepAliveMillis;
	}

	public void execute(Runnable runnable) {
		if (executor == null) {
			// The queue holds at most 10 waiting tasks. Once all maxPoolSize threads are busy and
			// the queue is full, the pool's default handler throws RejectedExecutionException.
			executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
					keepAliveMillis, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(10));
		}

		executor.execute(runnable);
	}
}
