/*
 * Runs ShowcaseDao against an in-memory Room ShowcaseDatabase that is rebuilt before each test.
 * One showcase row and its group rows are inserted, read back together as ShowcaseWithGroups,
 * updated and deleted. The static timestamp parser and the group info type converters are also
 * checked on their own.
 */
package yo.lib.model.landscape.cache;

import static org.junit.Assert.*;

import androidx.room.Room;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import yo.lib.model.landscape.api.model.ServerGroupInfo;

@RunWith(RobolectricTestRunner.class)
public class ShowcaseDaoTest {
    private ShowcaseDatabase db;
    private ShowcaseDao dao;

    @Before
    public void setUp() {
        // In memory, nothing lasts between tests, and allowMainThreadQueries lets the DAO run on
        // the test thread.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), ShowcaseDatabase.class).allowMainThreadQueries().build();
        dao = db.showcaseDao();
    }

    @After
    public void tearDown() {
        db.close();
    }

    private static ServerGroupInfo group(long id) {
        ServerGroupInfo info = new ServerGroupInfo();
        info.id = id;
        return info;
    }

    private ShowcaseEntity insertShowcase() {
        ShowcaseEntity showcase = new ShowcaseEntity();
        showcase.id = 7;
        showcase.versionTimestamp = "2020-01-31T12:00:00Z";
        showcase.groupCount = 2;
        showcase.isFirstLoad = true;
        dao.insertAll(showcase);
        // Both groups carry showcase id 7, which ties them to the showcase row in
        // getShowcaseWithGroups.
        List<GroupEntity> groups = ShowcaseWithGroups.convertToGroupEntities(Arrays.asList(group(10), group(20)), 7);
        dao.insertAll(groups.toArray(new GroupEntity[0]));
        return showcase;
    }

    @Test
    public void showcaseReadsBackWithItsGroups() {
        insertShowcase();
        ShowcaseWithGroups result = dao.getShowcaseWithGroups();
        assertEquals(7, result.showcase.id);
        assertEquals(2, result.showcase.groupCount);
        assertTrue(result.showcase.isFirstLoad);
        // 2020-01-31 is 18292 days after the epoch: 18292 × 86400 s + 43200 s for noon gives
        // 1580472000 s, or 1580472000000 ms.
        assertEquals(1580472000000L, result.getVersionUpdateTime());
        assertEquals(2, result.groups.size());
        GroupEntity first = result.groups.get(0);
        GroupEntity second = result.groups.get(1);
        // Row ids are generated by the database, so they are positive and distinct.
        assertTrue(first.id > 0 && second.id > 0 && first.id != second.id);
        assertEquals(10, first.serverInfo.id);
        // groupId holds the server id, 20 here, copied from the ServerGroupInfo.
        assertEquals(20, second.groupId);
        assertEquals(7, second.showcaseId);
        // The conversion fills a localInfo even though only server info was given.
        assertNotNull(first.localInfo);
    }

    @Test
    public void updateAndDeleteAll() {
        // An empty database gives null rather than an empty result.
        assertNull(dao.getShowcaseWithGroups());
        ShowcaseEntity showcase = insertShowcase();
        showcase.groupCount = 5;
        dao.update(showcase);
        GroupEntity group = dao.getShowcaseWithGroups().groups.get(0);
        group.serverInfo = group(11);
        // The new serverInfo is stored through the type converter and read back as id 11.
        dao.update(group);

        ShowcaseWithGroups result = dao.getShowcaseWithGroups();
        assertEquals(5, result.showcase.groupCount);
        assertEquals(11, result.groups.get(0).serverInfo.id);
        // Updating changes the rows in place, so there are still two groups.
        assertEquals(2, result.groups.size());

        dao.deleteAll();
        assertNull(dao.getShowcaseWithGroups());
    }

    @Test
    public void timestampsAreReadAsUtc() {
        TimeZone zone = TimeZone.getDefault();
        // A non-UTC default zone shows that the Z suffix, not the local zone, decides the time.
        // The finally block restores the zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            assertEquals(1580472000000L, ShowcaseWithGroups.getTimeFromString("2020-01-31T12:00:00Z"));
        } finally {
            TimeZone.setDefault(zone);
        }
        // Null, empty and unparseable strings all give 0.
        assertEquals(0, ShowcaseWithGroups.getTimeFromString(null));
        assertEquals(0, ShowcaseWithGroups.getTimeFromString(""));
        assertEquals(0, ShowcaseWithGroups.getTimeFromString("yesterday"));
    }

    @Test
    public void nullGroupInfoStaysNull() {
        // Each converter maps null to null in both directions.
        assertNull(GroupEntityTypeConverter.stringFromServerGroupInfo(null));
        assertNull(GroupEntityTypeConverter.serverGroupInfoFromString(null));
        assertNull(GroupEntityTypeConverter.stringFromLocalGroupInfo(null));
        assertNull(GroupEntityTypeConverter.localGroupInfoFromString(null));
    }
}
