/*
 * Lists game actions and results; each event passes the category "game", its type, parameter and
 * comment to Event.
 */
package daltalix;

public class IOLGameEvent extends Event {

    public enum IOLGameEventType {
        Action,
        Started,
        Finished,
        Won,
        Lost,
        NewHighscore,
        NewAchievement
    }

    public IOLGameEvent(IOLGameEventType type, String parameter, String comment) {
        super("game", type, parameter, comment);
    }
}
