/*
 * Keeps one shared, lazily made map from landscape id to LandscapeInfo.
 */
package yo.lib.gl.stage.landscape;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's LandscapeInfo objects by landscape id.
 */
public class LandscapeInfoCollection {
    private static LandscapeInfoCollection instance;

    private final Map<String, LandscapeInfo> infos = new HashMap<>();

    public static LandscapeInfoCollection geti() {
        if (instance == null) instance = new LandscapeInfoCollection();
        return instance;
    }

    public LandscapeInfo get(String id) {
        // Returns null for an id that was never put.
        return infos.get(id);
    }

    public void put(LandscapeInfo info) {
        // The info is keyed by its own id, so a second info with the same id replaces the first.
        infos.put(info.getId(), info);
    }
}
