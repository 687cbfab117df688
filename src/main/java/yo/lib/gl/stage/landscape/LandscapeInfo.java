package yo.lib.gl.stage.landscape;

/**
 * What is known of one landscape: its manifest and the folder that holds its files.
 */
public class LandscapeInfo {
    private final String id;
    private LandscapeManifest manifest;
    private String localPath;

    /**
     * The manifest and the local path stay null until they are set.
     */
    public LandscapeInfo(String id) {
        this.id = id;
    }

    /**
     * A landscape folder on the device.
     */
    public static boolean isLocal(String id) {
        // A case-sensitive prefix test; a null id throws.
        return id.startsWith("file://");
    }

    /**
     * A landscape that a content provider serves.
     */
    public static boolean isContentUrl(String id) {
        return id.startsWith("content://");
    }

    public String getId() {
        return id;
    }

    public LandscapeManifest getManifest() {
        return manifest;
    }

    public void setManifest(LandscapeManifest manifest) {
        this.manifest = manifest;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
