package rs.lib.network;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The threads that network I/O runs on.
 */
public class TaskExecutor {
	/**
	 * A cached pool: threads are made as they are needed and reused, and idle threads end after 60
	 * seconds.
	 */
	private static final Executor ourExecutor = Executors.newCachedThreadPool();

	public static Executor getExecutor() {
		return ourExecutor;
	}
}
