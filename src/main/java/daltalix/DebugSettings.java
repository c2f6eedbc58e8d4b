package daltalix;

/**
 * Switches the trace log, which writes the JSON that the library stores, loads and sends.
 */
public final class DebugSettings {
    public static boolean enabled = false;

    public static void set(boolean active) {
        enabled = active;
    }
}
