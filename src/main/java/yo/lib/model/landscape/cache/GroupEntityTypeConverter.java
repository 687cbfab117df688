/*
 * Converts the group info objects to and from JSON text with one shared Gson instance.
 */
package yo.lib.model.landscape.cache;

import com.google.gson.Gson;

import yo.lib.model.landscape.LocalGroupInfo;
import yo.lib.model.landscape.api.model.ServerGroupInfo;

/**
 * The group infos as JSON text and back; null stays null.
 */
public class GroupEntityTypeConverter {
    private static final Gson gson = new Gson();

    public static String stringFromServerGroupInfo(ServerGroupInfo info) {
        // Gson writes the object's fields, so a ServerGroupInfo with id 5 becomes {"id":5}.
        return info == null ? null : gson.toJson(info);
    }

    public static ServerGroupInfo serverGroupInfoFromString(String json) {
        // Gson returns null for null or empty input, so null also stays null in this direction.
        return gson.fromJson(json, ServerGroupInfo.class);
    }

    public static String stringFromLocalGroupInfo(LocalGroupInfo info) {
        return info == null ? null : gson.toJson(info);
    }

    public static LocalGroupInfo localGroupInfoFromString(String json) {
        return gson.fromJson(json, LocalGroupInfo.class);
    }
}
