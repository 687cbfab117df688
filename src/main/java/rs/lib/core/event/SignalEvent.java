package rs.lib.core.event;

/**
 * Base of the events that signals send.
 */
public class SignalEvent {
}
