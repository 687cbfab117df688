/*
 * Loads a landscape's manifest as a queue of subtasks and stores it in the shared
 * LandscapeInfoCollection. Local and content-URL ids are read straight from disk. Any other id
 * first has its manifest downloaded into a per-landscape cache directory, and only a successful
 * download queues the disk read of that directory. A successful disk read stores the manifest on
 * the landscape's info entry, creating the entry if it is absent.
 */
package yo.lib.gl.stage.landscape;

import android.net.Uri;

import java.io.File;

import rs.lib.filecache.FileCacheTask;
import rs.lib.core.task.AsyncTask;
import rs.lib.core.task.TaskEvent;
import rs.lib.core.task.TaskQueue;

import yo.lib.gl.stage.landscape.photo.PhotoLandscape;
import yo.lib.model.server.LandscapeServer;

public class LandscapeManifestLoadTask extends TaskQueue {
    private String landscapeId;

    public LandscapeManifestLoadTask(String landscapeId) {
        this.landscapeId = landscapeId;
        setUserCanRetryAfterError(true);
    }

    @Override
    protected void doInit() {
        super.doInit();
        load(false);
    }

    @Override
    protected void doRetry(boolean manual) {
        // Empties and removes the cache directory so the next load fetches fresh files instead of
        // reusing what the failed attempt left there.
        String localPath = composeLandscapeDirUrl().getPath();
        File file = new File(localPath);
        if (file.exists()) {
            for (File child : file.listFiles()) child.delete();
            file.delete();
        }

        load(manual);
    }

    private void load(boolean manual) {
        if (LandscapeInfo.isLocal(landscapeId)) {
            addDiskLoadTask(Uri.parse(landscapeId));
            return;
        }

        if (LandscapeInfo.isContentUrl(landscapeId)) {
            addDiskLoadTask(Uri.parse(landscapeId));
            return;
        }

        // Remote landscape: download the manifest into the local cache first
        String serverId = PhotoLandscape.parseShortId(landscapeId);
        String url = LandscapeServer.resolvePhotoFileUrl(serverId, "landscape.ywlj");
        File toDir = LandscapeServer.resolveFile("landscape/" + serverId);
        FileCacheTask fetch = new FileCacheTask(url, toDir);
        fetch.manual = manual;
        fetch.setOnFinishCallback((value)-> {
            // A failed download queues nothing more, so no disk read happens without a completed
            // fetch.
            if (!fetch.isSuccess()) return;
            this.afterDownload();
        });
        add(fetch, false, AsyncTask.Companion.getDefault());
    }

    private void afterDownload() {
        this.addDiskLoadTask(composeLandscapeDirUrl());
    }

    private Uri composeLandscapeDirUrl() {
        String serverId = PhotoLandscape.parseShortId(landscapeId);
        File dir = LandscapeServer.resolveFile("landscape/" + serverId);
        return Uri.parse("file://" + dir.getAbsolutePath());
    }

    private void addDiskLoadTask(Uri uri) {
        LandscapeManifestDiskLoadTask task = new LandscapeManifestDiskLoadTask(uri);
        task.getOnFinishSignal().add((e) -> {
            LandscapeManifestDiskLoadTask finishTask = ((LandscapeManifestDiskLoadTask) ((TaskEvent) e).getTask());
            // A failed disk read leaves the collection untouched.
            if (!finishTask.isSuccess()) return;
            onManifestLoaded(finishTask.getResult(), finishTask.getUrl());
        });
        add(task, false, AsyncTask.Companion.getDefault());
    }

    private void onManifestLoaded(LandscapeManifest manifest, Uri uri) {
        LandscapeInfoCollection collection = LandscapeInfoCollection.geti();
        LandscapeInfo info = collection.get(landscapeId);
        if (info == null) {
            info = new LandscapeInfo(landscapeId);
            collection.put(info);
        }
        info.setManifest(manifest);
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            String localPath = uri.toString().replace("file://", "");
            info.setLocalPath(localPath);
        }

    }

    public String getLandscapeId() {
        return this.landscapeId;
    }

}
