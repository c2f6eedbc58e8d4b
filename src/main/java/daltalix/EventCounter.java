package daltalix;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the events of a session type that could not be sent (logged offline without offline
 * logging, or dropped by the consent filter). The count is kept in the library's preferences, so
 * it survives a restart, and goes out with the next batch.
 */
public final class EventCounter {
    public final SharedPreferences preferences;
    public final String key;

    public EventCounter(Context context, SessionType sessionType) {
        this.preferences = ArchiveKeyProvider.preferences(context);
        this.key = "dropped_" + sessionType.value;
    }

    public static EventCounter getInstance(Context context, SessionType sessionType) {
        return new EventCounter(context, sessionType);
    }

    public long get() {
        return preferences.getLong(key, 0L);
    }

    public void increment(long count) {
        synchronized (EventCounter.class) {
            preferences.edit().putLong(key, get() + count).commit();
        }
    }
}
