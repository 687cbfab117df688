/*
 * Pairs a cached showcase with its group list and adds helpers. One parses the showcase's version
 * timestamp; the others turn server group data into group entities ready for insertion.
 */
package yo.lib.model.landscape.cache;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import yo.lib.model.landscape.LocalGroupInfo;
import yo.lib.model.landscape.api.model.ServerGroupInfo;

public class ShowcaseWithGroups {

    private static final String LOG_TAG = "ShowcaseWithGroups";

    public ShowcaseEntity showcase;
    public List<GroupEntity> groups;

    /**
     * Requires showcase to be non-null; the stored timestamp text is parsed by getTimeFromString.
     */
    public long getVersionUpdateTime() {
        return getTimeFromString(showcase.versionTimestamp);
    }

    /**
     * Reads text of the form year-month-day, a literal T, hours:minutes:seconds and a literal Z as
     * UTC, and returns milliseconds since the epoch. Null, empty or unparsable text returns 0.
     */
    public static long getTimeFromString(String string) {
        if (TextUtils.isEmpty(string)) {
            return 0;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", new Locale("en"));
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return dateFormat.parse(string).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static List<GroupEntity> convertToGroupEntities(List<ServerGroupInfo> groups, long showcaseId) {
        List<GroupEntity> result = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            result.add(convertToGroupEntity(groups.get(i), showcaseId));
        }
        return result;
    }

    /**
     * Each entity gets a new, empty LocalGroupInfo and the server info object as passed; its own
     * id is not set here.
     */
    public static GroupEntity convertToGroupEntity(ServerGroupInfo group, long showcaseId) {
        GroupEntity result = new GroupEntity();
        result.groupId = group.id;
        result.localInfo = new LocalGroupInfo();
        result.showcaseId = showcaseId;
        result.serverInfo = group;
        return result;
    }

}
