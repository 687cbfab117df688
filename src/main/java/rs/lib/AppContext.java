package rs.lib;

import android.content.Context;
import android.os.Looper;

import analytics.AnalyticsService;
import rs.lib.core.thread.ThreadController;
import rs.lib.core.thread.ThreadControllerRegistry;

/**
 * Made once by the app with its Context; registers the controller of the main looper thread.
 */
public class AppContext {
	/**
	 * The last AppContext made; null until the app makes one.
	 */
	private static AppContext ourInstance;

	public final Context context;
	public final ThreadController mainThread;
	public final AnalyticsService analytics = new AnalyticsService();

	public AppContext(Context context) {
		this.context = context;
		Thread thread = Looper.getMainLooper().getThread();
		mainThread = new ThreadController(thread, true);
		// Registered so that code can look up the main thread's controller by its Thread.
		ThreadControllerRegistry.instance.register(thread, mainThread);
		ourInstance = this;
	}

	public static AppContext getInstance() {
		return ourInstance;
	}
}
