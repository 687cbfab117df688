package rs.lib.core.task;

import rs.lib.TaskError;
import rs.lib.core.event.SignalEvent;
import rs.lib.event.Signal;

/**
 * A task that runs once started and finishes well, with an error or cancelled. Finishing calls
 * doFinish(), then the finish callback, then the finish signal. Tasks run on the main thread.
 */
public class AsyncTask {
	public static final Companion Companion = new Companion();

	public static class Companion {
		/**
		 * The start mode of a task that its queue starts in its turn.
		 */
		public int getDefault() {
			return 0;
		}
	}

	public interface OnFinishListener {
		void onFinish(TaskEvent event);
	}

	private final Signal<SignalEvent> myOnProgressSignal = new Signal<>();
	private final Signal<SignalEvent> myOnErrorSignal = new Signal<>();
	private final Signal<SignalEvent> myOnFinishSignal = new Signal<>();
	/**
	 * Made with the task so that its stack trace shows where the task was created; it is never
	 * thrown.
	 */
	private final Exception myConstructionStack = new Exception();
	private OnFinishListener myOnFinishCallback;
	private String myName;
	private boolean myIsRunning;
	private boolean myIsFinished;
	private boolean myIsCancelled;
	boolean myUserCanRetryAfterError;
	private TaskError myError;
	private TaskEvent myErrorEvent;
	private int myUnits;
	private int myTotalUnits;

	/**
	 * Starting again clears the finished, cancelled and error state of an earlier run.
	 */
	public void start() {
		myIsRunning = true;
		myIsFinished = false;
		myIsCancelled = false;
		myError = null;
		myErrorEvent = null;
		doStart();
	}

	protected void doStart() {
	}

	public void done() {
		// A second done() is ignored, so finish listeners hear of each run once.
		if (!myIsRunning) return;
		myIsRunning = false;
		myIsFinished = true;
		TaskEvent event = new TaskEvent(this);
		// Order: the subclass first, then the single callback, then the signal's listeners. All of
		// them run before done() returns.
		doFinish(event);
		if (myOnFinishCallback != null) myOnFinishCallback.onFinish(event);
		myOnFinishSignal.dispatch(event);
	}

	/**
	 * Keeps the error and sends it on the error signal. A task that the user can retry stays
	 * running until retry() or cancel(); any other finishes with the error.
	 */
	public void errorFinish(TaskError error) {
		// A task that stays running keeps this error until retry() clears it.
		myError = error;
		myErrorEvent = new TaskEvent(this);
		myOnErrorSignal.dispatch(myErrorEvent);
		// The retry flag is read at the time of the error, not at start().
		if (!myUserCanRetryAfterError) done();
	}

	/**
	 * Passes another task's error on to this task's error listeners, still naming the task that
	 * failed; this task goes on.
	 */
	public void retranslateOnError(TaskEvent event) {
		myOnErrorSignal.dispatch(event);
	}

	/**
	 * The running flag is left as it is, so retry() does not restart a task that has already
	 * finished.
	 */
	public void retry(boolean manual) {
		myError = null;
		myErrorEvent = null;
		doRetry(manual);
	}

	protected void doRetry(boolean manual) {
	}

	/**
	 * Finishes a running task as cancelled; a task that is not running is left as it is.
	 */
	public void cancel() {
		if (!myIsRunning) return;
		// Set before done() so that finish listeners see isCancelled().
		myIsCancelled = true;
		done();
	}

	protected void doFinish(TaskEvent event) {
	}

	public void progress(int units, int totalUnits) {
		myUnits = units;
		myTotalUnits = totalUnits;
		myOnProgressSignal.dispatch(new TaskEvent(this));
	}

	public int getUnits() {
		return myUnits;
	}

	public int getTotalUnits() {
		return myTotalUnits;
	}

	public boolean isRunning() {
		return myIsRunning;
	}

	public boolean isFinished() {
		return myIsFinished;
	}

	public boolean isCancelled() {
		return myIsCancelled;
	}

	/**
	 * A cancelled task also counts as finished, so isFinished() alone does not mean success.
	 */
	public boolean isSuccess() {
		return myIsFinished && !myIsCancelled && myError == null;
	}

	public TaskError getError() {
		return myError;
	}

	protected void setError(TaskError error) {
		myError = error;
	}

	public TaskEvent getErrorEvent() {
		return myErrorEvent;
	}

	public void setUserCanRetryAfterError(boolean value) {
		myUserCanRetryAfterError = value;
	}

	public void setOnFinishCallback(OnFinishListener listener) {
		myOnFinishCallback = listener;
	}

	public Signal<SignalEvent> getOnProgressSignal() {
		return myOnProgressSignal;
	}

	public Signal<SignalEvent> getOnErrorSignal() {
		return myOnErrorSignal;
	}

	public Signal<SignalEvent> getOnFinishSignal() {
		return myOnFinishSignal;
	}

	public String getName() {
		return myName;
	}

	public void setName(String name) {
		myName = name;
	}

	public Exception getConstructionStack() {
		return myConstructionStack;
	}

	protected void log(String message, Object... args) {
	}
}
