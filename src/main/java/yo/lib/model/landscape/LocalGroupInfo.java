package yo.lib.model.landscape;

/**
 * What the device keeps of a showcase group beside the server's info; stored as JSON.
 */
public class LocalGroupInfo {
}
