/*
 * Moves the named files from cacheDir to altDir as two queued steps. doInit queues a background
 * copy via FileUtils.copyFiles. When the copy finishes, onCopyFinish stores its result in deleted
 * and, on success, queues a second task that deletes each file from cacheDir. A failed copy or any
 * failed delete ends the queue with a general error.
 */
package rs.lib.filecache;

import java.io.File;

import rs.lib.Log;
import rs.lib.TaskError;
import rs.lib.core.task.AsyncTask;
import rs.lib.core.task.TaskEvent;
import rs.lib.core.task.TaskQueue;
import rs.lib.locale.Res;
import rs.lib.thread.ResultTask;
import rs.lib.util.FileUtils;

public class FileDeleteTask extends TaskQueue {
	private final File cacheDir;
	private final File altDir;
	private final String[] fileNames;
	/**
	 * Holds the copy step's result, not whether the deletions succeeded.
	 */
	public boolean deleted;

    public FileDeleteTask(File cacheDir, File altDir, String[] fileNames)  {
        this.cacheDir = cacheDir;
        this.altDir = altDir;
		this.fileNames = fileNames;
    }
	
	@Override
	protected void doInit() {
		super.doInit();
		ResultTask<Boolean> task = new ResultTask<Boolean>() {
			@Override
			protected void doRun() {
				setResult(FileUtils.copyFiles(cacheDir, FileDeleteTask.this.altDir, FileDeleteTask.this.fileNames));
			}
		};
		task.setOnFinishCallback(this.onCopyFinish);
		this.add(task);
	}

	public String[] getFileNames() {
		return this.fileNames;
	}

	private AsyncTask.OnFinishListener onCopyFinish = new AsyncTask.OnFinishListener() {
		@Override
		public void onFinish(TaskEvent event) {
			ResultTask task = (ResultTask)event.getTask();
			// A false copy result stops here, so no source file is deleted.
			deleted = (Boolean)task.getResult();
			if(!deleted) {
				errorFinish(new TaskError(TaskError.ErrorCode.general(), Res.get("Error")));
				return;
			}

			task = new ResultTask<Boolean>() {
				@Override
				protected void doRun() {
					// The loop keeps going after a failure, so every file is tried; e.g. with
					// three files where the second fails, the third is still deleted and the
					// result is false.
					boolean result = true;
					for(String filename : fileNames) {
						File file = new File(cacheDir.getAbsolutePath(), filename);
						boolean ok = file.delete();
						Log.info("File deleted: " + file.getAbsolutePath() + ", deleteOk=" + ok);
						result = result && ok;
					}

					this.setResult(result);
				}
			};

			task.setOnFinishCallback(onDeleteFinish);
			add(task);
		}
	};

	private OnFinishListener onDeleteFinish = (event) -> onDeleteTaskFinished(event);

	private void onDeleteTaskFinished(TaskEvent event) {
		ResultTask deleteTask = (ResultTask)event.getTask();
		boolean ok = (Boolean)deleteTask.getResult();
		// Success needs no action here; the queue finishes on its own once this last task is done.
		if(!ok) errorFinish(new TaskError(TaskError.ErrorCode.general(), Res.get("Error")));
	}

	public File getCacheDir() {
		return this.cacheDir;
	}

	public File getAltDir() {
		return this.altDir;
	}
}
