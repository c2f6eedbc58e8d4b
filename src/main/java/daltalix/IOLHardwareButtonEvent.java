/*
 * Defines a button-push event, passed to Event under the category "hardwareButton" with its
 * parameter and comment.
 */
package daltalix;

public class IOLHardwareButtonEvent extends Event {

    public enum IOLHardwareButtonEventType {
        Pushed
    }

    public IOLHardwareButtonEvent(IOLHardwareButtonEventType type, String parameter, String comment) {
        super("hardwareButton", type, parameter, comment);
    }
}
