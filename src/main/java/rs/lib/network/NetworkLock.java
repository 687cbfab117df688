package rs.lib.network;

/**
 * While locked, the app makes no network requests.
 */
public class NetworkLock {
	/**
	 * Volatile, so a lock set on one thread is seen at once by the network threads.
	 */
	private static volatile boolean ourIsLocked = false;

	public static boolean isLocked() {
		return ourIsLocked;
	}

	public static void setLocked(boolean value) {
		ourIsLocked = value;
	}
}
