/*
 * Lists upload states; each event passes the category "upload", its state, parameter and comment
 * to Event.
 */
package daltalix;

public class IOLUploadEvent extends Event {

    public enum IOLUploadEventType {
        Cancelled,
        Start,
        Succeeded,
        Failed
    }

    public IOLUploadEvent(IOLUploadEventType type, String parameter, String comment) {
        super("upload", type, parameter, comment);
    }
}
