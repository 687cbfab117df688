/*
 * Lazily created singleton that runs file tasks on a watched TaskQueue and a single purge task
 * that must not overlap them. addTask accepts only tasks that are already running. schedulePurge
 * starts the purge at once when the queue is idle, or defers it until the queue's next finish
 * signal. The purge reference is cleared when the purge finishes. createPurgeTimeout wraps the
 * current purge task in a 5-second TimeoutTask whose expiry throws in beta builds and is reported
 * otherwise.
 */
package rs.lib.filecache;

import rs.lib.Log;
import rs.lib.core.RuntimeFlags;
import rs.lib.core.event.SignalEvent;
import rs.lib.core.event.SignalListener;
import rs.lib.core.task.AsyncTask;
import rs.lib.core.task.TaskQueue;
import rs.lib.thread.TimeoutTask;

public class FilePurgeManager {
	private static FilePurgeManager instance;
	private TaskQueue taskQueue;
	private AsyncTask purgeTask;
	private final SignalListener timeoutListener = new SignalListener() {
		@Override
		public void onEvent(Object event) {
			onPurgeTimeout((SignalEvent)event);
		}

		public void onPurgeTimeout(SignalEvent event) {
			com.crashlytics.android.a_2.a("tasks", FilePurgeManager.this.taskQueue.toString());
			IllegalStateException exception = new IllegalStateException("File tasks timeout");
			if(RuntimeFlags.current.isBeta()) throw exception;
			com.crashlytics.android.a_2.a(exception);
		}
	};

	private FilePurgeManager() {
		taskQueue = new TaskQueue();
		taskQueue.setWatcher(true);
	}

	public void schedulePurge(AsyncTask task) {
		// A newer purge request replaces an older one that has not run yet; the queue listener added
		// for the older one then purges the newer.
		boolean pending = purgeTask != null && !purgeTask.isRunning();
		// A running purge is cancelled too; with pending false and the queue busy, a new listener
		// is added for the replacement.
		if(purgeTask != null) purgeTask.cancel();
		purgeTask = task;
		if(!taskQueue.isRunning()) {
			purge();
		} else if(!pending) {
			// Purge only after the running file tasks are done
			taskQueue.getOnFinishSignal().addOnce(event -> onQueueFinished(event));
		}
	}

	private void onQueueFinished(SignalEvent event) {
		purge();
	}

	private void purge() {
		Log.info("FilePurgeManager.purge()");
		// purge needs a task that has not yet started, because it subscribes before calling start.
		if(purgeTask.isRunning()) throw new IllegalStateException("purge task running");
		if(purgeTask.isFinished()) throw new IllegalStateException("purge task finished");
		purgeTask.getOnFinishSignal().addOnce(event -> onPurgeFinished(event));
		purgeTask.start();
	}

	private void onPurgeFinished(SignalEvent event) {
		Log.info("FilePurgeManager, purge finished");
		purgeTask = null;
	}

	public void addTask(AsyncTask task) {
		// Only running tasks are accepted, so the queue reflects work already under way.
		if(!task.isRunning()) {
			com.crashlytics.android.a_2.a("task", task.toString());
			throw new IllegalStateException("Task is not running");
		}

		taskQueue.add(task);
	}

	public TimeoutTask createPurgeTimeout() {
		// 5000 ms, i.e. five seconds, measured against the purge task held at call time.
		TimeoutTask timeoutTask = new TimeoutTask(5000L, purgeTask);
		timeoutTask.enabled = true;
		timeoutTask.onTimeout.addOnce(event -> onPurgeTimeout(event));
		return timeoutTask;
	}

	private static void onPurgeTimeout(SignalEvent event) {
		IllegalStateException exception = new IllegalStateException("File purge timeout");
		// Beta builds crash on the timeout; other builds pass the exception on and continue.
		if(RuntimeFlags.current.isBeta()) throw exception;
		com.crashlytics.android.a_2.a(exception);
	}

	public TaskQueue getTaskQueue() {
		return taskQueue;
	}

	public AsyncTask getPurgeTask() {
		return purgeTask;
	}

	public static FilePurgeManager getInstance() {
		if(instance == null) instance = new FilePurgeManager();
		return instance;
	}
}
