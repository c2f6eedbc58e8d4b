/*
 * Lists data-loading outcomes; each event passes the category "data", its outcome, parameter and
 * comment to Event.
 */
package daltalix;

public class IOLDataEvent extends Event {

    public enum IOLDataEventType {
        Cancelled,
        Refresh,
        Succeeded,
        Failed
    }

    public IOLDataEvent(IOLDataEventType type, String parameter, String comment) {
        super("data", type, parameter, comment);
    }
}
