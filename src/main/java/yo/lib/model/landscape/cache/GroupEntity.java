package yo.lib.model.landscape.cache;

import yo.lib.model.landscape.LocalGroupInfo;
import yo.lib.model.landscape.api.model.ServerGroupInfo;

/**
 * One row of landscape_group; id 0 gets a new id on insert.
 */
public class GroupEntity {
    /**
     * The row key, apart from groupId, the server's id for the group.
     */
    public int id;
    public long groupId;
    public long showcaseId;
    public ServerGroupInfo serverInfo;
    public LocalGroupInfo localInfo;
}
