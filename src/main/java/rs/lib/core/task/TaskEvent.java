package rs.lib.core.task;

import rs.lib.core.event.SignalEvent;

/**
 * An event of a task's signals; it names the task it is about.
 */
public class TaskEvent extends SignalEvent {
	/**
	 * The task itself, so listeners read its current state.
	 */
	private final AsyncTask myTask;

	public TaskEvent(AsyncTask task) {
		myTask = task;
	}

	public AsyncTask getTask() {
		return myTask;
	}
}
