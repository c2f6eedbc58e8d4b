/*
 * Lists start, finish and cancel stages, each passed to Event under the category "iap".
 */
package daltalix;

public class IOLIAPEvent extends Event {

    public enum IOLIAPEventType {
        Started,
        Finished,
        Cancelled
    }

    public IOLIAPEvent(IOLIAPEventType type, String parameter, String comment) {
        super("iap", type, parameter, comment);
    }
}
