/*
 * Lists login outcomes and logout, each passed to Event under the category "login" with parameter
 * and comment.
 */
package daltalix;

public class IOLLoginEvent extends Event {

    public enum IOLLoginEventType {
        Succeeded,
        Failed,
        Logout
    }

    public IOLLoginEvent(IOLLoginEventType type, String parameter, String comment) {
        super("login", type, parameter, comment);
    }
}
