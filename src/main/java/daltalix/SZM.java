package daltalix;

import android.content.Context;

/**
 * The SZM tracking session, one per process.
 */
public final class SZM extends TrackingSession {
    private static final SZM instance = new SZM();

    public static SZM getInstance() {
        return instance;
    }

    /**
     * The debug flag switches on both the console's debug output and the trace log.
     */
    @Override
    public void createSession(Context context, String offerIdentifier, boolean debug, PrivacyLevel privacySettings) {
        initialize(context, SessionType.SZM, offerIdentifier, null, null, debug, debug, privacySettings);
    }

    @Override
    public SessionType getSessionType() {
        return SessionType.SZM;
    }
}
