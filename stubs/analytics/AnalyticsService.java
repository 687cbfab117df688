package analytics;

import android.os.Bundle;

/**
 * Stand-in for the app's analytics service, which is not part of this library: it only logs
 * each event.
 */
public class AnalyticsService {
	public void logEvent(String name, Bundle params) {
		android.util.Log.i("analytics", name + " " + params);
	}
}
