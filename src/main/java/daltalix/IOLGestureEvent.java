/*
 * Defines a Shake gesture event, passed to Event under the category "gesture".
 */
package daltalix;

public class IOLGestureEvent extends Event {

    public enum IOLGestureEventType {
        Shake
    }

    public IOLGestureEvent(IOLGestureEventType type, String parameter, String comment) {
        super("gesture", type, parameter, comment);
    }
}
