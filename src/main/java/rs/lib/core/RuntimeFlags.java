package rs.lib.core;

/**
 * The build's flags, set by the app; instance and current are the same object.
 */
public class RuntimeFlags {
	public static final RuntimeFlags instance = new RuntimeFlags();
	/**
	 * Another name for instance, so debug or beta set through either is seen through both.
	 */
	public static final RuntimeFlags current = instance;

	public boolean debug;
	public boolean beta;

	public boolean isDebug() {
		return debug;
	}

	public boolean isBeta() {
		return beta;
	}
}
