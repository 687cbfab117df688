/*
 * Maps threads to their controllers in one shared registry; AppContext registers the main thread's
 * controller there.
 */
package rs.lib.core.thread;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The controller of each thread that has one.
 */
public class ThreadControllerRegistry {
	public static final ThreadControllerRegistry instance = new ThreadControllerRegistry();

	/**
	 * A concurrent map lets threads register and look up at the same time; get returns null for a
	 * thread that was never registered.
	 */
	private final Map<Thread, ThreadController> myControllers = new ConcurrentHashMap<>();

	public void register(Thread thread, ThreadController controller) {
		myControllers.put(thread, controller);
	}

	public ThreadController get(Thread thread) {
		return myControllers.get(thread);
	}
}
