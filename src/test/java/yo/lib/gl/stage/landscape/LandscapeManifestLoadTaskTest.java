package yo.lib.gl.stage.landscape;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static rs.lib.Loopers.waitFor;

import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.AppContext;
import rs.lib.core.task.TaskEvent;
import rs.lib.filecache.FileDownloadMasterTask;
import server.FileServer;
import yo.lib.model.server.LandscapeServer;

@RunWith(RobolectricTestRunner.class)
public class LandscapeManifestLoadTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File served;
    private FileServer server;

    @Before
    public void setUp() throws Exception {
        new AppContext(RuntimeEnvironment.getApplication());
        served = folder.newFolder("served");
        server = new FileServer(served);
        // serverUrl is static, so this points the downloads at this test's server.
        LandscapeServer.serverUrl = server.getUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void serve(String shortId, String manifest) throws Exception {
        // Files are served at <serverUrl>/landscape/<shortId>/landscape.ywlj, the path
        // resolvePhotoFileUrl builds, so photo/village reads what serve("village", …) wrote.
        File dir = new File(served, "landscape/" + shortId);
        dir.mkdirs();
        Files.write(new File(dir, "landscape.ywlj").toPath(), manifest.getBytes());
    }

    private static LandscapeInfo info(String id) {
        // The task writes its results into this shared collection, and the tests read them back
        // through geti().
        return LandscapeInfoCollection.geti().get(id);
    }

    @Test
    public void serverLandscapeIsDownloadedAndRead() throws Exception {
        serve("village", "{\"name\":\"Village\"}");
        LandscapeManifestLoadTask task = new LandscapeManifestLoadTask("photo/village");
        task.start();
        waitFor(task::isFinished);
        assertTrue(task.isSuccess());
        assertEquals("Village", info("photo/village").getManifest().json.getString("name"));
        // The local path is landscape/<shortId> under the files folder, as
        // LandscapeServer.resolveFile gives it.
        assertEquals(LandscapeServer.resolveFile("landscape/village").getAbsolutePath(), info("photo/village").getLocalPath());
    }

    @Test
    public void fileLandscapeIsReadInPlace() throws Exception {
        File dir = folder.newFolder("mine");
        Files.write(new File(dir, "landscape.ywlj").toPath(), "{\"name\":\"Mine\"}".getBytes());
        String id = "file://" + dir.getAbsolutePath();
        // No waitFor is needed: a file id is read within start and makes no request.
        new LandscapeManifestLoadTask(id).start();
        assertEquals("Mine", info(id).getManifest().json.getString("name"));
        assertEquals(dir.getAbsolutePath(), info(id).getLocalPath());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void contentLandscapeIsReadThroughTheContentResolver() throws Exception {
        String id = "content://landscapes/shared";
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(Uri.parse(id), new ByteArrayInputStream("{\"name\":\"Shared\"}".getBytes()));
        LandscapeManifestLoadTask task = new LandscapeManifestLoadTask(id);
        task.start();
        assertTrue(task.isSuccess());
        assertEquals("Shared", info(id).getManifest().json.getString("name"));
        // A content id has no folder on disk, so the local path stays null.
        assertNull(info(id).getLocalPath());
    }

    @Test
    public void badManifestWaitsForRetryThatLoadsAfresh() throws Exception {
        serve("broken", "not json");
        LandscapeManifestLoadTask task = new LandscapeManifestLoadTask("photo/broken");
        task.start();
        waitFor(() -> task.getError() != null);
        // A parse error leaves the task running with its error set, rather than finishing it.
        assertTrue(task.isRunning());

        serve("broken", "{\"name\":\"Fixed\"}");
        // retry(true) downloads the file again, so the fixed manifest is read rather than the
        // broken one.
        task.retry(true);
        waitFor(task::isFinished);
        assertTrue(task.isSuccess());
        assertEquals("Fixed", info("photo/broken").getManifest().json.getString("name"));
    }

    @Test
    public void failedDownloadIsRetriedThroughItsTask() throws Exception {
        List<TaskEvent> errors = new ArrayList<>();
        LandscapeManifestLoadTask task = new LandscapeManifestLoadTask("photo/late");
        task.getOnErrorSignal().add(e -> errors.add((TaskEvent) e));
        task.start();
        waitFor(() -> !errors.isEmpty());
        // A download failure is reported from the inner FileDownloadMasterTask. Retrying that task
        // is what lets the outer task complete.
        assertTrue(errors.get(0).getTask() instanceof FileDownloadMasterTask);

        serve("late", "{\"name\":\"Late\"}");
        errors.get(0).getTask().retry(true);
        waitFor(task::isFinished);
        assertTrue(task.isSuccess());
        assertEquals("Late", info("photo/late").getManifest().json.getString("name"));
    }
}
