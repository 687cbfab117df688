package yo.lib.gl.stage.landscape.photo;

public class PhotoLandscape {
    /**
     * The short id of a server landscape: the text after the id's last '/', or the whole id.
     */
    public static String parseShortId(String id) {
        // lastIndexOf returns -1 when there is no '/', which gives the whole id; "a/b/42" gives
        // "42".
        return id.substring(id.lastIndexOf('/') + 1);
    }
}
