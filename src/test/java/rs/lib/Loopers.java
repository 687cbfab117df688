package rs.lib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until the condition holds, while I/O runs on other threads.
 */
public class Loopers {
	public static void waitFor(BooleanSupplier condition) {
		// Gives up after 10 seconds with an AssertionError, so a hung task fails the test instead
		// of blocking it.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			// Runs the callbacks posted to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
