/*
 * Lists audio playback actions; each event passes the category "audio", its action, parameter and
 * comment to Event.
 */
package daltalix;

public class IOLAudioEvent extends Event {

    public enum IOLAudioEventType {
        Play,
        Pause,
        Stop,
        Next,
        Previous,
        Replay,
        SeekBack,
        SeekForward
    }

    public IOLAudioEvent(IOLAudioEventType type, String parameter, String comment) {
        super("audio", type, parameter, comment);
    }
}
