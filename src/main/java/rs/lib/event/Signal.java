package rs.lib.event;

import java.util.ArrayList;

import rs.lib.core.event.SignalListener;

/**
 * Sends each dispatched event to its listeners in the order they were added. A listener removed
 * during a dispatch is not called by it.
 */
public class Signal<T> {
	private final ArrayList<SignalListener<T>> myListeners = new ArrayList<>();
	private final ArrayList<SignalListener<T>> myOnceListeners = new ArrayList<>();

	public void add(SignalListener<T> listener) {
		myListeners.add(listener);
	}

	/**
	 * The listener is removed before its first call.
	 */
	public void addOnce(SignalListener<T> listener) {
		myListeners.add(listener);
		myOnceListeners.add(listener);
	}

	public void remove(SignalListener<T> listener) {
		myListeners.remove(listener);
		myOnceListeners.remove(listener);
	}

	public void dispatch(T event) {
		// Iterates a copy, so listeners may add or remove listeners during a dispatch. Listeners
		// added during a dispatch wait for the next one.
		for (SignalListener<T> listener : new ArrayList<>(myListeners)) {
			if (!myListeners.contains(listener)) continue;
			// A once-listener comes off before its call, so a dispatch made from inside it does
			// not reach it again.
			if (myOnceListeners.remove(listener)) myListeners.remove(listener);
			listener.onEvent(event);
		}
	}
}
