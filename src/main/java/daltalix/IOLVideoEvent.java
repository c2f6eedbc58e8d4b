/*
 * Lists video playback actions; each event passes the category "video", its action, parameter and
 * comment to Event.
 */
package daltalix;

public class IOLVideoEvent extends Event {

    public enum IOLVideoEventType {
        Play,
        Pause,
        Stop,
        Next,
        Previous,
        Replay,
        SeekBack,
        SeekForward
    }

    public IOLVideoEvent(IOLVideoEventType type, String parameter, String comment) {
        super("video", type, parameter, comment);
    }
}
