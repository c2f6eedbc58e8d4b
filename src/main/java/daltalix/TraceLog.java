/*
 * Sends trace lines to Log.v and debug lines to Log.d, both under one tag.
 */
package daltalix;

import android.util.Log;

/**
 * Detailed output, written only while DebugSettings are enabled.
 */
public final class TraceLog {
    public static final String TAG = "DaltaLixTrace";

    public static void trace(String message) {
        // The flag is checked on every call, so switching it applies from the next message on.
        if (DebugSettings.enabled) {
            Log.v(TAG, message);
        }
    }

    public static void debug(String message) {
        if (DebugSettings.enabled) {
            Log.d(TAG, message);
        }
    }
}
