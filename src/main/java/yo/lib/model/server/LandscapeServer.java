package yo.lib.model.server;

import java.io.File;

import rs.lib.AppContext;

public class LandscapeServer {
    /**
     * The address of the landscape file server, a setting of the app.
     */
    public static String serverUrl;

    /**
     * Builds serverUrl/landscape/<shortId>/<fileName>. If serverUrl was never set, Java
     * concatenation makes the result start with "null".
     */
    public static String resolvePhotoFileUrl(String shortId, String fileName) {
        return serverUrl + "/landscape/" + shortId + "/" + fileName;
    }

    /**
     * A path under the app's local folder.
     */
    public static File resolveFile(String path) {
        return new File(AppContext.getInstance().context.getFilesDir(), path);
    }
}
