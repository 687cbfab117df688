/*
 * Sets up the app context, then runs three parts of the library in turn and prints what each
 * gives. First it builds a two-level display tree and reads the child's world transform and alpha.
 * Then it downloads a landscape manifest from a local file server into the landscape info
 * collection. Last it writes one showcase and its groups to a Room database and reads them back.
 */
package example;

import static rs.lib.Loopers.waitFor;

import android.app.Application;

import androidx.room.Room;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.AppContext;
import rs.lib.display.DisplayContainer;
import rs.lib.display.DisplayObject;
import rs.lib.display.Stage;
import server.FileServer;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.lib.gl.stage.landscape.LandscapeManifestLoadTask;
import yo.lib.model.landscape.api.model.ServerGroupInfo;
import yo.lib.model.landscape.cache.GroupEntity;
import yo.lib.model.landscape.cache.ShowcaseDao;
import yo.lib.model.landscape.cache.ShowcaseDatabase;
import yo.lib.model.landscape.cache.ShowcaseEntity;
import yo.lib.model.landscape.cache.ShowcaseWithGroups;
import yo.lib.model.server.LandscapeServer;

/**
 * What an app does with the library, run in Robolectric; it prints what it gets and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The context must exist before the landscape task runs, because
        // LandscapeServer.resolveFile reads the files folder through AppContext.getInstance().
        new AppContext(app);

        Stage stage = new Stage();
        DisplayContainer container = new DisplayContainer();
        DisplayObject child = new DisplayObject();
        stage.addChild(container);
        container.addChild(child);
        container.setX(100);
        container.setScaleX(2);
        container.setAlpha(0.5f);
        child.setX(10);
        child.setY(20);
        child.setAlpha(0.4f);
        // World values compose down the tree. The x translation is 100 + 2 × 10 = 120, the y
        // translation is 20, and the world alpha is 0.5 × 0.4 = 0.2.
        System.out.println("child world transform " + Arrays.toString(child.getWorldTransform()) + ", world alpha " + child.getWorldAlpha());

        File served = Files.createTempDirectory("served").toFile();
        File dir = new File(served, "landscape/village");
        dir.mkdirs();
        // The id photo/village is loaded from the server root plus
        // landscape/village/landscape.ywlj, so the file is written at that path under the served
        // folder.
        Files.write(new File(dir, "landscape.ywlj").toPath(), "{\"name\":\"Village\",\"version\":2}".getBytes());
        FileServer server = new FileServer(served);
        // serverUrl is a static field, so this points every later landscape download at the local
        // server.
        LandscapeServer.serverUrl = server.getUrl();
        LandscapeManifestLoadTask task = new LandscapeManifestLoadTask("photo/village");
        task.start();
        // waitFor keeps idling the main looper, because the download reports its progress and
        // result there.
        waitFor(task::isFinished);
        // The server can stop once the task has finished, because the info below is read from
        // LandscapeInfoCollection rather than from the server.
        server.stop();
        LandscapeInfo info = LandscapeInfoCollection.geti().get("photo/village");
        System.out.println("landscape " + info.getId() + ", success " + task.isSuccess() + ", local path " + info.getLocalPath() + ", manifest " + info.getManifest());

        // The database is file-backed under the name showcase.db, and allowMainThreadQueries lets
        // the DAO calls run on the test thread.
        ShowcaseDatabase db = Room.databaseBuilder(app, ShowcaseDatabase.class, "showcase.db").allowMainThreadQueries().build();
        ShowcaseDao dao = db.showcaseDao();
        ShowcaseEntity showcase = new ShowcaseEntity();
        showcase.id = 1;
        // getVersionUpdateTime reads this UTC timestamp as 1580472000000 ms.
        showcase.versionTimestamp = "2020-01-31T12:00:00Z";
        showcase.groupCount = 2;
        dao.insertAll(showcase);
        ServerGroupInfo nature = new ServerGroupInfo();
        nature.id = 10;
        ServerGroupInfo cities = new ServerGroupInfo();
        cities.id = 20;
        // convertToGroupEntities gives one GroupEntity for each server info, and each carries
        // showcase id 1, which links it to the row above.
        dao.insertAll(ShowcaseWithGroups.convertToGroupEntities(Arrays.asList(nature, cities), 1).toArray(new GroupEntity[0]));
        ShowcaseWithGroups result = dao.getShowcaseWithGroups();
        System.out.println("showcase " + result.showcase.id + ", updated " + result.getVersionUpdateTime() + ", groups " + result.groups.size());
        for (GroupEntity group : result.groups) {
            // The row id is assigned by the database, so it differs from the server id 10 or 20.
            System.out.println("  group row " + group.id + ", server id " + group.serverInfo.id + ", showcase " + group.showcaseId);
        }
        db.close();
    }
}
