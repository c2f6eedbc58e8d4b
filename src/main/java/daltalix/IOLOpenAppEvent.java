/*
 * Lists two targets, Maps and Other, each passed to Event under the category "openApp".
 */
package daltalix;

public class IOLOpenAppEvent extends Event {

    public enum IOLOpenAppEventType {
        Maps,
        Other
    }

    public IOLOpenAppEvent(IOLOpenAppEventType type, String parameter, String comment) {
        super("openApp", type, parameter, comment);
    }
}
