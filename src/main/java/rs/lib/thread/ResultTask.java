package rs.lib.thread;

import rs.lib.core.task.AsyncTask;

/**
 * Computes a value in doRun() and keeps it with setResult(); it finishes well unless doRun()
 * failed it.
 */
public abstract class ResultTask<T> extends AsyncTask {
	private T myResult;

	@Override
	protected void doStart() {
		doRun();
		// doRun() may finish or fail the task itself; done() is called only if it did neither.
		if (isRunning() && getError() == null) done();
	}

	protected abstract void doRun();

	public void setResult(T result) {
		myResult = result;
	}

	public T getResult() {
		return myResult;
	}
}
