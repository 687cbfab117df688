/*
 * Resolves a url to a file in a cache directory by attaching to a FileDownloadMasterTask, so that
 * callers asking for the same url share one download. doStart either reuses the master that
 * MasterTaskRegistry holds for the url or creates one. It checks that both tasks use the same
 * cache directory, subscribes three listeners and starts the master unless it is already running.
 * The finish listener copies the master's outcome onto this task: cancelled, error, or done with
 * resultFile taken from the master. doFinish unsubscribes and drops the master, and the
 * constructor and doStart must run on the main thread.
 */
package rs.lib.filecache;

import android.net.Uri;

import java.io.File;

import rs.lib.AppContext;
import rs.lib.TaskError;
import rs.lib.core.event.SignalEvent;
import rs.lib.core.event.SignalListener;
import rs.lib.core.task.AsyncTask;
import rs.lib.core.task.TaskEvent;
import rs.lib.util.ObjectUtils;

public class FileCacheTask extends AsyncTask {
	/**
	 * Set only on success, to the master's file, which can lie in the alternate directory rather
	 * than cacheDir.
	 */
	public File resultFile;
	/**
	 * Copied to the master only when this task creates it, so it must be set before start and has
	 * no effect on a reused master.
	 */
	public boolean manual;

	private SignalListener progressListener = new SignalListener() {
		@Override
		public void onEvent(Object event) {
			onProgressEvent((SignalEvent)event);
		}

		public void onProgressEvent(SignalEvent event) {
			progress(masterTask.getUnits(), masterTask.getTotalUnits());
		}
	};

	private SignalListener<SignalEvent> errorListener = event -> onMasterError(event);

	private SignalListener finishListener = new SignalListener() {
		@Override
		public void onEvent(Object event) {
			onFinishEvent((SignalEvent)event);
		}

		public void onFinishEvent(SignalEvent event) {
			if(masterTask.isCancelled()) {
				cancel();
				return;
			}
			TaskError error = masterTask.getError();
			if(error != null) {
				errorFinish(error);
				return;
			}

			resultFile = masterTask.file;
			done();
		}
	};

	protected File altDir = null;
	private FileDownloadMasterTask masterTask;
	protected String url;
	protected final File cacheDir;

	private Uri uri;

	public FileCacheTask(String url, File cacheDir) {
		AppContext.getInstance().mainThread.checkThread();
		this.url = url;
        this.cacheDir = cacheDir;
    }

	@Override
	protected void doStart() {
		AppContext.getInstance().mainThread.checkThread();

		this.uri = Uri.parse("file://" + new File(this.cacheDir, Uri.parse(this.url).getLastPathSegment()).getAbsolutePath());
		// Reuse a download of the same url that is already in progress
		this.masterTask = MasterTaskRegistry.getInstance().findPendingTask(this.url);

		if(this.masterTask == null) {
			this.masterTask = this.createMasterTask();
			this.masterTask.manual = this.manual;
		}
		else {
			// A reused master that already failed has its stored error event re-sent on this task.
			if(this.masterTask.getError() != null) {
				TaskEvent errorEvent = this.masterTask.getErrorEvent();
				if(errorEvent == null) {
					throw new IllegalStateException("errorEvent is null, error=" + getError() + ", task=" + this.masterTask);
				}
				retranslateOnError(errorEvent);
			} else if(this.masterTask.isFinished()) {
				throw new IllegalStateException("myMasterTask is finished, url=" + this.masterTask.getUrl());
			}
		}

		// Sharing a master is allowed only when both tasks cache into the same directory.
		if(!ObjectUtils.equal(this.masterTask.cacheDir.getAbsolutePath(), this.cacheDir.getAbsolutePath())) {
			throw new IllegalStateException("cache paths mismatch, myUri=" + this.url + ", myDir=" + this.cacheDir + ", myMasterTask.myDir=" + this.masterTask.cacheDir);
		}

		this.masterTask.getOnProgressSignal().add(this.progressListener);
		this.masterTask.getOnErrorSignal().add(this.errorListener);
		this.masterTask.getOnFinishSignal().add(this.finishListener);
		if(!this.masterTask.isRunning()) this.masterTask.start();
    }

	@Override
	protected void doFinish(TaskEvent event) {
		if(this.masterTask != null) {
			this.masterTask.getOnProgressSignal().remove(this.progressListener);
			this.masterTask.getOnErrorSignal().remove(this.errorListener);
			this.masterTask.getOnFinishSignal().remove(this.finishListener);
			this.masterTask = null;
		}
	}

	protected FileDownloadMasterTask createMasterTask() {
		FileDownloadMasterTask task = new FileDownloadMasterTask(this.url, this.cacheDir);
		task.setAltDir(this.altDir);
		return task;
	}

	private void onMasterError(SignalEvent event) {
		this.retranslateOnError((TaskEvent)event);
	}

    public Uri getUri() {
        return this.uri;
    }

	/**
	 * Read only by createMasterTask, so it matters only if set before doStart and no pending
	 * master exists.
	 */
	public void setAltDir(File dir) {
		if(this.altDir == dir) return;
		this.altDir = dir;
	}
}
