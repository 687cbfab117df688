package rs.lib.core.task;

import java.util.ArrayList;

import rs.lib.core.event.SignalEvent;
import rs.lib.core.event.SignalListener;

/**
 * Runs its tasks one after another and finishes when none is left; it fails with a child's error.
 * A watcher queue starts none: it takes running tasks and finishes each time the last of them does.
 */
public class TaskQueue extends AsyncTask {
	private final ArrayList<AsyncTask> myTasks = new ArrayList<>();
	private AsyncTask myCurrentTask;
	private boolean myIsWatcher;

	/**
	 * A child that waits for a retry does not finish, so its error is passed on for a handler to
	 * retry it.
	 */
	private final SignalListener<SignalEvent> myOnChildError = event -> {
		// A child that finishes with its error needs nothing here, because onChildFinish() fails
		// the queue with that error.
		if (((TaskEvent) event).getTask().myUserCanRetryAfterError) retranslateOnError((TaskEvent) event);
	};

	private final SignalListener<SignalEvent> myOnChildFinish = event -> onChildFinish(((TaskEvent) event).getTask());

	public void setWatcher(boolean value) {
		myIsWatcher = value;
	}

	public void add(AsyncTask task) {
		add(task, false, AsyncTask.Companion.getDefault());
	}

	/**
	 * The task runs after those added before it; the queue runs each task in its turn, whatever
	 * parallel and startMode say.
	 */
	public void add(AsyncTask task, boolean parallel, int startMode) {
		// The listeners go on before the task can start, so its finish is always heard;
		// onChildFinish() takes both off.
		task.getOnErrorSignal().add(myOnChildError);
		task.getOnFinishSignal().add(myOnChildFinish);
		myTasks.add(task);
		// Does nothing until the queue itself runs; a task added before start() waits for
		// doStart().
		if (!myIsWatcher) startNext();
		else if (!isRunning()) start();
	}

	/**
	 * Adds the first tasks at the start.
	 */
	protected void doInit() {
	}

	@Override
	protected void doStart() {
		if (myIsWatcher) return;
		doInit();
		startNext();
	}

	/**
	 * Goes on with the tasks left after doRetry().
	 */
	@Override
	public void retry(boolean manual) {
		super.retry(manual);
		startNext();
	}

	private void startNext() {
		// One child at a time, and none after the queue's own error until retry() clears it.
		if (!isRunning() || myCurrentTask != null || getError() != null) return;
		if (myTasks.isEmpty()) {
			done();
			return;
		}
		// Taken from the list as it starts, so the list holds only tasks not yet started.
		myCurrentTask = myTasks.remove(0);
		myCurrentTask.start();
	}

	private void onChildFinish(AsyncTask task) {
		task.getOnErrorSignal().remove(myOnChildError);
		task.getOnFinishSignal().remove(myOnChildFinish);
		if (myIsWatcher) {
			// A watched task leaves the list when it finishes; the queue finishes with the last
			// one and starts again on the next add().
			myTasks.remove(task);
			if (myTasks.isEmpty()) done();
			return;
		}
		myCurrentTask = null;
		// A queue already finished or cancelled starts no more children.
		if (!isRunning()) return;
		// A cancelled child cancels the queue; a failed one fails it with the child's error.
		if (task.isCancelled()) cancel();
		else if (task.getError() != null) errorFinish(task.getError());
		else startNext();
	}
}
