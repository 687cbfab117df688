/*
 * Writes messages to Android's log at info or error level, under the fixed tag rs unless a caller
 * passes its own tag.
 */
package rs.lib;

/**
 * Writes to Android's log.
 */
public class Log {
	private static final String TAG = "rs";

	public static void info(String message) {
		android.util.Log.i(TAG, message);
	}

	public static void info(String tag, String message, Object... args) {
		// The text is built with String.format, so any percent sign in message is read as a format
		// specifier.
		android.util.Log.i(tag, String.format(message, args));
	}

	public static void error(String message) {
		android.util.Log.e(TAG, message);
	}

	public static void severe(String message, String details) {
		android.util.Log.e(TAG, message + "\n" + details);
	}
}
