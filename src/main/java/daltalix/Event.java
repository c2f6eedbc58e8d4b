package daltalix;

/**
 * An event that the app logs: its category (the kind of event), its name (the type within the
 * kind) and the two strings that the app hands with it.
 */
public abstract class Event {
    public final String category;
    public final String name;
    public final String parameter;
    public final String comment;

    /**
     * The name is the type's constant with its first letter in lower case, e.g. NewHighscore
     * becomes "newHighscore".
     */
    public Event(String category, Enum<?> type, String parameter, String comment) {
        this.category = category;
        this.name = Character.toLowerCase(type.name().charAt(0)) + type.name().substring(1);
        this.parameter = parameter;
        this.comment = comment;
    }
}
