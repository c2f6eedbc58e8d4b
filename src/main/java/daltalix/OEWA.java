package daltalix;

import android.content.Context;

/**
 * The OEWA tracking session, one per process.
 */
public final class OEWA extends TrackingSession {
    private static final OEWA instance = new OEWA();

    public static OEWA getInstance() {
        return instance;
    }

    /**
     * The debug flag switches on both the console's debug output and the trace log.
     */
    @Override
    public void createSession(Context context, String offerIdentifier, boolean debug, PrivacyLevel privacySettings) {
        initialize(context, SessionType.OEWA, offerIdentifier, null, null, debug, debug, privacySettings);
    }

    @Override
    public SessionType getSessionType() {
        return SessionType.OEWA;
    }
}
