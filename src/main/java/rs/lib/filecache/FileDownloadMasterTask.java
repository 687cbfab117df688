/*
 * Downloads one url into cacheDir and is meant to be shared by FileCacheTask instances through
 * MasterTaskRegistry, registering on start and unregistering on finish. doStart finishes at once
 * when the file already exists in cacheDir or altDir. Otherwise download writes to a
 * "<name>.download" file and renames it on completion. A network lock, a failed rename or a
 * request error ends the task with a TaskError. Retries are allowed: doRetry clears the error and
 * downloads again, and the entry points check for the main thread.
 */
package rs.lib.filecache;

import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.HashMap;

import rs.lib.AppContext;
import rs.lib.Log;
import rs.lib.TaskError;
import rs.lib.core.RuntimeFlags;
import rs.lib.core.task.AsyncTask;
import rs.lib.core.task.TaskEvent;
import rs.lib.locale.Res;
import rs.lib.network.DownloadMonitor;
import rs.lib.network.NetworkLock;
import rs.lib.network.TaskExecutor;
import rs.lib.util.ObjectUtils;

public class FileDownloadMasterTask extends AsyncTask {
	public boolean manual;

	/**
	 * Beta builds only: a static url map used to log when a second master starts on a url already
	 * being downloaded.
	 */
	private static HashMap<String, FileDownloadMasterTask> pendingTasks = new HashMap<>();
	protected String url;
	public File file;
	protected final File cacheDir;
	protected File altDir = null;
	private com.a.b.a_2 downloadRequest;
	/**
	 * Captured at construction so the beta duplicate log can show where each of the two tasks was
	 * created.
	 */
	private final Exception createTrace;

	protected FileDownloadMasterTask(String url, File cacheDir) {
        AppContext.getInstance().mainThread.checkThread();
		this.url = url;
        this.cacheDir = cacheDir;
		createTrace = new Exception();
		setUserCanRetryAfterError(true);
		setName("FileDownloadMasterTask, url=" + url);
	}

	@Override
	protected void doStart() {

        AppContext.getInstance().mainThread.checkThread();

		MasterTaskRegistry.getInstance().onDownloadTaskStarted(this);

		// isFileCached sets file as a side effect, so a cached hit is done with file already
		// filled in.
		if(this.isFileCached()) {
            this.done();
		} else {

			if (RuntimeFlags.current.isBeta()) {
				FileDownloadMasterTask pendingTask = pendingTasks.get(this.url);
				if (pendingTask != null) {
					Log.severe("BETA. FileDownloadMasterTask.doStart(), file is already being downloaded", "url=" + this.url + ", myCreateTrace...\n" + ObjectUtils.getStackTrace(this.createTrace) + ", pendingTask.myCreateTrace...\n" + ObjectUtils.getStackTrace(pendingTask.createTrace));
				}

				pendingTasks.put(this.url, this);
			}

			this.download(this.manual);
        }
	}

	/**
	 * cacheDir is checked before altDir, so if the name exists in both the cacheDir copy wins.
	 */
	protected boolean isFileCached() {
		Uri uri = Uri.parse(this.url);
		File file = new File(this.cacheDir, uri.getLastPathSegment());
		if(file.exists()) {
			this.file = file;
			return true;
		}
		if(this.altDir != null) {
			file = new File(this.altDir, uri.getLastPathSegment());
			if(file.exists()) {
				this.file = file;
				return true;
			}
		}
		return false;
	}

	@Override
	protected void doFinish(TaskEvent event) {
		MasterTaskRegistry.getInstance().onDownloadTaskFinished(this);
		if(RuntimeFlags.current.isBeta()) {
			pendingTasks.remove(this.url);
		}

		// Only the error callbacks clear downloadRequest, so a request is still held here after a
		// successful rename or when the task ends mid-download. It is shut down and released then.
		if(this.downloadRequest != null) {
			this.downloadRequest.a((com.a.g.e_2)null);
			this.downloadRequest.a(true);
			if (this.downloadRequest != null) {
				this.downloadRequest.r();
				this.downloadRequest = null;
			}
		}
	}

	@Override
	protected final void doRetry(boolean requested) {
        AppContext.getInstance().mainThread.checkThread();
		this.setError(null);
		this.startDownload(requested);
	}

	/**
	 * A request still held is only logged; a new download starts anyway.
	 */
	protected void startDownload(boolean manual) {
		if(this.downloadRequest != null) Log.error("doRetryDownload(), myDownloadRequest != null");
		this.download(manual);
	}

	protected void download(final boolean manual) {

		// The directory must exist before the temp file can be written into it.
		this.cacheDir.mkdirs();

		Uri uri = Uri.parse(this.url);
		final File dirFile = new File(this.cacheDir, uri.getLastPathSegment());
		// Download goes to a temporary file that is renamed once complete
		final File tempFile = new File(this.cacheDir, dirFile.getName() + ".download");
		// Clears a partial file left by an earlier attempt.
		if(tempFile.exists()) tempFile.delete();

		Bundle b = new Bundle();
		b.putString("name", dirFile.getName());
		AppContext.getInstance().analytics.logEvent("download_file", b);

		DownloadMonitor.getInstance().registerDownload(this.url, this.getConstructionStack(), this.getName(), manual);

		// The lock is checked after the analytics event and monitor registration, so a locked
		// attempt is still recorded there.
		if(NetworkLock.isLocked()) {
			TaskError error = new TaskError(TaskError.ErrorCode.internetLocked(), Res.get("Update error"));
			error.setDetails("InternetLock activated");
			errorFinish(error);
			return;
		}

		com.a.b.a_2.a_3 builder = com.a.a_2.a(this.url, tempFile.getParent(), tempFile.getName()).a(this.url).a(TaskExecutor.getExecutor()).a().a(com.a.b.e_2.MEDIUM);
		// Manual downloads carry a "manual" = "true" pair on the request.
		if(manual) builder.a("manual", "true");
		this.downloadRequest = builder.b();
		this.downloadRequest.a((bytesReceived, totalBytes) -> onDownloadProgress(bytesReceived, totalBytes));
		this.downloadRequest.a(new com.a.g.d_2() {
			@Override
			public void a() {
				downloadRequest.a((com.a.g.e_2)null);
				Log.info("onDownloadComplete(), myUri=" + url);
				// A cancelled task skips the rename, leaving the temp file in place.
				if(isCancelled()) return;
				boolean ok = tempFile.renameTo(dirFile);
				// file is set even when the rename fails.
				file = dirFile;
				if(ok) {
					onDownloadComplete();
				} else {
					log("downloadFile: ERROR renaming %s to %s", tempFile.getAbsolutePath(), dirFile.getAbsolutePath());
					downloadRequest = null;
					errorFinish(new TaskError(TaskError.ErrorCode.general(), Res.get("Error"), "Error saving download file"));
				}
			}

			@Override
			public void a(com.a.d.a_2 error) {
				downloadRequest.a((com.a.g.e_2)null);
				if(error.a() != null) error.a().c();
				Log.info("onDownloadError(), error=" + error + ", myUri=" + url);
				String code = TaskError.ErrorCode.network();
				String info = Res.get("Network error");
				// A "connectionError" changes only the error code; the user message stays "Network
				// error".
				if("connectionError".equals(error.b())) {
					code = TaskError.ErrorCode.connection();
					info = Res.get("Network error");
				}

				TaskError taskError = new TaskError(code, error, info);
				taskError.setDetails("url=" + url);
				downloadRequest = null;
				errorFinish(taskError);
			}
		});
	}

	private void onDownloadProgress(long bytesReceived, long totalBytes) {
		// An unknown or zero total would divide by zero, and progress after finishing is ignored.
		if(totalBytes <= 0L) return;
		if(this.isFinished()) return;
		// Scaled to percent, e.g. 512 of 2048 bytes gives 25, reported as 25 of 100.
		int progress = Math.round((float)bytesReceived * 100.0F / totalBytes);
		progress(progress, 100);
	}

	protected void onDownloadComplete() {
		this.done();
	}

	public String getUrl() {
		return this.url;
	}

	public void setAltDir(File dir) {
		if(this.altDir == dir) return;
		this.altDir = dir;
	}

	@Override
	public String toString() {
		String resource = this.url;
		if(this.url.endsWith(".png") || this.url.endsWith(".jpg")) {
			resource = this.url.substring(this.url.lastIndexOf("/") + 1);
		}
		return super.toString() + ", resource=" + resource;
	}

	@Override
	protected void log(String message, Object... args) {
		Log.info("FileDownloadMasterTask", super.toString() + "::" + message, args);
		super.log(message, args);
	}
}
