/*
 * Defines a received-push event, passed to Event under the category "push".
 */
package daltalix;

public class IOLPushEvent extends Event {

    public enum IOLPushEventType {
        Received
    }

    public IOLPushEvent(IOLPushEventType type, String parameter, String comment) {
        super("push", type, parameter, comment);
    }
}
