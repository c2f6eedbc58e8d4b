/*
 * Lists download states; each event passes the category "download", its state, parameter and
 * comment to Event.
 */
package daltalix;

public class IOLDownloadEvent extends Event {

    public enum IOLDownloadEventType {
        Cancelled,
        Start,
        Succeeded,
        Failed
    }

    public IOLDownloadEvent(IOLDownloadEventType type, String parameter, String comment) {
        super("download", type, parameter, comment);
    }
}
