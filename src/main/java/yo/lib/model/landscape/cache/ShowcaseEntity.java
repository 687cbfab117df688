/*
 * Plain record for one landscape_showcase row, all fields public.
 */
package yo.lib.model.landscape.cache;

public class ShowcaseEntity {
    public long id;
    public String versionTimestamp;
    public int groupCount;
    public boolean isFirstLoad;
    public long versionCheckTimestamp;
}
