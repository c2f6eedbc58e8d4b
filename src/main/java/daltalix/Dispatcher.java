package daltalix;

import android.app.Application;

/**
 * While the app is in the foreground, sends the running sessions' events every
 * DISPATCH_INTERVAL_MS, whatever their number. Its methods run on the tracking thread.
 */
public final class Dispatcher implements Runnable {
    public static final long DISPATCH_INTERVAL_MS = 60000L;

    public void start(Application application) {
        resume(application);
    }

    public void resume(Application application) {
        TrackingSession.getTrackingThread().getHandler().removeCallbacks(this);
        TrackingSession.getTrackingThread().getHandler().postDelayed(this, DISPATCH_INTERVAL_MS);
    }

    public void stop(Application application) {
        TrackingSession.getTrackingThread().getHandler().removeCallbacks(this);
    }

    @Override
    public void run() {
        for (SessionType sessionType : TrackingSession.getRunningSessionTypes()) {
            TrackingSession.sessionFor(sessionType).session.dispatchEventsForced();
        }
        TrackingSession.getTrackingThread().getHandler().postDelayed(this, DISPATCH_INTERVAL_MS);
    }
}
