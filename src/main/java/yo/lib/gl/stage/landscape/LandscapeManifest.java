package yo.lib.gl.stage.landscape;

import org.json.JSONObject;

/**
 * A landscape's manifest: the JSON of its landscape.ywlj file.
 */
public class LandscapeManifest {
    public final JSONObject json;

    public LandscapeManifest(JSONObject json) {
        this.json = json;
    }

    @Override
    public String toString() {
        // The whole manifest as compact JSON text.
        return json.toString();
    }
}
