/*
 * Lists view lifecycle changes; each event passes the category "view", its change, parameter and
 * comment to Event.
 */
package daltalix;

public class IOLViewEvent extends Event {

    public enum IOLViewEventType {
        Appeared,
        Refreshed,
        Disappeared
    }

    public IOLViewEvent(IOLViewEventType type, String parameter, String comment) {
        super("view", type, parameter, comment);
    }
}
