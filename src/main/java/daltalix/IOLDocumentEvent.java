/*
 * Lists document actions; each event passes the category "document", its action, parameter and
 * comment to Event.
 */
package daltalix;

public class IOLDocumentEvent extends Event {

    public enum IOLDocumentEventType {
        Open,
        Edit,
        Close
    }

    public IOLDocumentEvent(IOLDocumentEventType type, String parameter, String comment) {
        super("document", type, parameter, comment);
    }
}
