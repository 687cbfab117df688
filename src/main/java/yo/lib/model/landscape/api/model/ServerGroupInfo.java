package yo.lib.model.landscape.api.model;

/**
 * A showcase group as the server describes it; stored as JSON.
 */
public class ServerGroupInfo {
    /**
     * Gson maps this field by its name to and from the stored JSON.
     */
    public long id;
}
