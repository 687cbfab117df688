/*
 * Logs each download registered with it, together with the stack captured where the download's
 * task was made; one lazily made instance serves all callers.
 */
package rs.lib.network;

import rs.lib.Log;
import rs.lib.util.ObjectUtils;

/**
 * Logs each download that starts, with where it was asked for.
 */
public class DownloadMonitor {
	private static DownloadMonitor ourInstance;

	public void registerDownload(String url, Exception constructionStack, String name, boolean manual) {
		// The trace printed is the one held by constructionStack, such as
		// AsyncTask.getConstructionStack(), not the stack of the current call.
		Log.info("download, url=" + url + ", name=" + name + ", manual=" + manual + ", created...\n" + ObjectUtils.getStackTrace(constructionStack));
	}

	public static DownloadMonitor getInstance() {
		if (ourInstance == null) ourInstance = new DownloadMonitor();
		return ourInstance;
	}
}
