package rs.lib.thread;

import android.os.Handler;
import android.os.Looper;

import rs.lib.core.event.SignalEvent;
import rs.lib.core.task.AsyncTask;
import rs.lib.core.task.TaskEvent;
import rs.lib.event.Signal;

/**
 * Once started, waits the given time on the main looper and then, while enabled, dispatches
 * onTimeout if the watched task has not finished.
 */
public class TimeoutTask extends AsyncTask {
	public boolean enabled;
	public final Signal<SignalEvent> onTimeout = new Signal<>();
	private final long myDelayMs;
	private final AsyncTask myTask;

	public TimeoutTask(long delayMs, AsyncTask task) {
		myDelayMs = delayMs;
		myTask = task;
	}

	@Override
	protected void doStart() {
		// The delay counts from start(). The callback runs on the main looper, whichever thread
		// starts the task.
		new Handler(Looper.getMainLooper()).postDelayed(this::onTimer, myDelayMs);
	}

	private void onTimer() {
		if (!isRunning()) return;
		// enabled and the watched task are read when the time is up, not at start.
		boolean timeout = enabled && !myTask.isFinished();
		// done() comes first, so onTimeout listeners see this task as finished.
		done();
		if (timeout) onTimeout.dispatch(new TaskEvent(this));
	}
}
