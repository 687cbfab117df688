package rs.lib.core.thread;

/**
 * Stands for one thread, the main one or another.
 */
public class ThreadController {
	private final Thread myThread;
	private final boolean myIsMain;

	public ThreadController(Thread thread, boolean isMain) {
		myThread = thread;
		myIsMain = isMain;
	}

	public boolean isMainThreadController() {
		return myIsMain;
	}

	public boolean isCurrentThread() {
		// Compares Thread objects, so the controller stands for exactly the thread it was given.
		return Thread.currentThread() == myThread;
	}

	/**
	 * Throws unless called on this controller's thread.
	 */
	public void checkThread() {
		// The message names both threads.
		if (!isCurrentThread()) throw new IllegalStateException("Wrong thread=" + Thread.currentThread() + ", expected=" + myThread);
	}
}
