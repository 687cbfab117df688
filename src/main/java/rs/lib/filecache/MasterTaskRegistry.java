/*
 * Maps each url to the FileDownloadMasterTask currently downloading it. A master adds itself when
 * it starts and removes itself when it finishes, and FileCacheTask looks the url up before
 * creating a new master. Every method is synchronized and checks for the main thread. A later
 * start for the same url replaces the earlier entry.
 */
package rs.lib.filecache;

import java.util.HashMap;
import java.util.Map;

import rs.lib.AppContext;

public class MasterTaskRegistry {
	private static MasterTaskRegistry instance;
	
	private Map<String, FileDownloadMasterTask> pendingTasks = new HashMap<>();
	
	public synchronized FileDownloadMasterTask findPendingTask(String url) {
        AppContext.getInstance().mainThread.checkThread();
		FileDownloadMasterTask task = this.pendingTasks.get(url);
		this.log("findPendingMasterTask: %s, pending=%b", url, task != null);
		return task;
	}
	
	public synchronized void onDownloadTaskStarted(FileDownloadMasterTask task) {
        AppContext.getInstance().mainThread.checkThread();
		String url = task.getUrl();
		this.log("onDownloadTaskStarted: %s", url);
 		this.pendingTasks.put(url, task);
	}
	
	public synchronized void onDownloadTaskFinished(FileDownloadMasterTask task) {
        AppContext.getInstance().mainThread.checkThread();
		String url = task.getUrl();
		this.log("onDownloadTaskFinish: %s, success=%b", url, task.isSuccess());
		this.pendingTasks.remove(url);
	}
	
	public static MasterTaskRegistry getInstance() {
		if(instance == null) instance = new MasterTaskRegistry();
		return instance;
	}
	
	/**
	 * The body is empty, so every registry log message is discarded.
	 */
	private void log(String message, Object... args) {
	}
}
