/*
 * Loads a landscape manifest synchronously inside start(). ResultTask calls doRun(), which opens
 * the source, decodes it as UTF-8 JSON and stores the manifest as the result. ResultTask then
 * finishes the task unless doRun() reported an error.
 */
package yo.lib.gl.stage.landscape;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import rs.lib.AppContext;
import rs.lib.TaskError;
import rs.lib.locale.Res;
import rs.lib.thread.ResultTask;

/**
 * Reads the manifest in a landscape folder (a file uri) or the stream of a content uri.
 */
public class LandscapeManifestDiskLoadTask extends ResultTask<LandscapeManifest> {
    private final Uri url;

    public LandscapeManifestDiskLoadTask(Uri url) {
        this.url = url;
    }

    @Override
    protected void doRun() {
        // A content scheme is read through the app's ContentResolver, so AppContext must already
        // exist. Any other uri is taken as a folder path that holds landscape.ywlj.
        // try-with-resources closes the stream on both paths.
        try (InputStream in = "content".equalsIgnoreCase(url.getScheme())
                ? AppContext.getInstance().context.getContentResolver().openInputStream(url)
                : new FileInputStream(new File(url.getPath(), "landscape.ywlj"))) {
            setResult(new LandscapeManifest(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))));
        } catch (IOException | JSONException e) {
            // Read and parse failures become a general error whose details hold the uri and the
            // exception. errorFinish finishes the task unless it may be retried, and either way
            // ResultTask does not call done() again because the error is set.
            errorFinish(new TaskError(TaskError.ErrorCode.general(), Res.get("Error"), "Manifest not loaded, url=" + url + ", " + e));
        }
    }

    public Uri getUrl() {
        return url;
    }
}
