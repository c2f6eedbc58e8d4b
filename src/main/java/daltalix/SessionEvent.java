package daltalix;

/**
 * Sent by the session itself as it starts and as the app comes and goes.
 */
public class SessionEvent extends Event {

    public enum EventType {
        Start,
        EnterForeground,
        EnterBackground
    }

    public SessionEvent(EventType type) {
        super("session", type, null, null);
    }
}
