package rs.lib.core.event;

/**
 * Receives the events of a Signal.
 */
public interface SignalListener<T> {
	/**
	 * Called from Signal.dispatch, on the thread that dispatches.
	 */
	void onEvent(T event);
}
