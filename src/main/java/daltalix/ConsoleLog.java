package daltalix;

import android.app.Application;
import android.util.Log;

/**
 * The library's log. Info, warnings and errors are always written; debug and verbose output only
 * while the session's debug flag is set.
 */
public final class ConsoleLog {
    public static String tag = "DaltaLix";

    /**
     * Names the app in the tag, so that its lines can be told apart in a shared log.
     */
    public static void init(Application application) {
        tag = "DaltaLix " + application.getPackageName();
    }

    public static void verbose(String message) {
        if (TrackingSession.isDebug()) {
            Log.v(tag, message);
        }
    }

    public static void debug(String message) {
        if (TrackingSession.isDebug()) {
            Log.d(tag, message);
        }
    }

    public static void info(String message) {
        Log.i(tag, message);
    }

    public static void warning(String message) {
        Log.w(tag, message);
    }

    public static void error(String message) {
        Log.e(tag, message);
    }

    public static void logEvent(SessionType sessionType, LogEvent event) {
        info(String.format("<%s> Event logged: %s.%s", sessionType.value, event.getCategory(), event.getAction()));
    }

    public static void logDisabledEvent(SessionType sessionType, LogEvent event) {
        info(String.format("<%s> Event \"%s.%s\" is not logged because it is disabled in the config.", sessionType.value, event.getCategory(), event.getAction()));
    }
}
