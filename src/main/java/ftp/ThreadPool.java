/*
 * Runs the upload tasks on one process-wide pool of three fixed threads, created on first use; any
 * further tasks wait in the pool's queue.
 */
package ftp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared worker threads for the upload tasks.
 */
public class ThreadPool {

	private static final int THREAD_COUNT = 3;
	private static ThreadPool instance;
	private final ExecutorService executor = Executors.newFixedThreadPool(THREAD_COUNT);

	public static synchronized ThreadPool getInstance() {
		if (instance == null) {
			instance = new ThreadPool();
		}
		return instance;
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}
}
