/*
 * Maps event names to library events and logs them on a TrackingSession. The plugin calls
 * setActivity when it attaches and later calls startMeasurement, which takes the session for
 * SessionType.SZM and starts it with the activity's application. trackEvent and send then hand
 * work to that session, and release terminates it when the activity goes away. release leaves the
 * reference in ivw in place.
 */
package flutter.agof;

import android.app.Activity;

import daltalix.IOLAudioEvent;
import daltalix.IOLDataEvent;
import daltalix.IOLDocumentEvent;
import daltalix.IOLDownloadEvent;
import daltalix.Event;
import daltalix.IOLGestureEvent;
import daltalix.IOLHardwareButtonEvent;
import daltalix.IOLIAPEvent;
import daltalix.IOLLoginEvent;
import daltalix.IOLOpenAppEvent;
import daltalix.IOLPushEvent;
import daltalix.TrackingSession;
import daltalix.PrivacyLevel;
import daltalix.SessionType;
import daltalix.IOLVideoEvent;
import daltalix.IOLViewEvent;

/**
 * Same event mapping as IombTracker, built on the Ivw library types. Owns the TrackingSession instance
 * assigned in startMeasurement.
 */
public class IvwTracker {

    /**
     * Read only in startMeasurement, to reach the application.
     */
    public Activity activity;
    /**
     * Null until startMeasurement runs, so trackEvent and send depend on that call.
     */
    public TrackingSession ivw;
    public String logTag = "AndroidIvw";

    /**
     * Builds a new event on every call. The cases match IombTracker.createEvent name for name, so
     * a name added to one must be added to the other for both trackers to log the same kind. For
     * example, "IapFinished" gives IOLIAPEvent with type Finished. A null eventName throws
     * NullPointerException at the switch.
     */
    public final Event createEvent(String eventName, String category, String label) {

        switch (eventName) {
            case "PushReceived":
                return new IOLPushEvent(IOLPushEvent.IOLPushEventType.Received, category, label);
            case "HardwareButtonPushed":
                return new IOLHardwareButtonEvent(IOLHardwareButtonEvent.IOLHardwareButtonEventType.Pushed, category, label);
            case "select_content":
                return new IOLGestureEvent(IOLGestureEvent.IOLGestureEventType.Shake, category, label);
            case "OpenAppOther":
                return new IOLOpenAppEvent(IOLOpenAppEvent.IOLOpenAppEventType.Other, category, label);
            case "LoginLogout":
                return new IOLLoginEvent(IOLLoginEvent.IOLLoginEventType.Logout, category, label);
            case "login":
                return new IOLLoginEvent(IOLLoginEvent.IOLLoginEventType.Succeeded, category, label);
            case "LoginFailed":
                return new IOLLoginEvent(IOLLoginEvent.IOLLoginEventType.Failed, category, label);
            case "ViewRefreshed":
                return new IOLViewEvent(IOLViewEvent.IOLViewEventType.Refreshed, category, label);
            case "ViewDisappeared":
                return new IOLViewEvent(IOLViewEvent.IOLViewEventType.Disappeared, category, label);
            case "artikel_aufrufen":
                return new IOLViewEvent(IOLViewEvent.IOLViewEventType.Appeared, category, label);
            case "VideoPlay":
                return new IOLVideoEvent(IOLVideoEvent.IOLVideoEventType.Play, category, label);
            case "VideoReplay":
                return new IOLVideoEvent(IOLVideoEvent.IOLVideoEventType.Replay, category, label);
            case "VideoNext":
                return new IOLVideoEvent(IOLVideoEvent.IOLVideoEventType.Next, category, label);
            case "VideoPrevious":
                return new IOLVideoEvent(IOLVideoEvent.IOLVideoEventType.Previous, category, label);
            case "VideoPause":
                return new IOLVideoEvent(IOLVideoEvent.IOLVideoEventType.Pause, category, label);
            case "VideoStop":
                return new IOLVideoEvent(IOLVideoEvent.IOLVideoEventType.Stop, category, label);
            case "VideoSeekForward":
                return new IOLVideoEvent(IOLVideoEvent.IOLVideoEventType.SeekForward, category, label);
            case "VideoSeekBack":
                return new IOLVideoEvent(IOLVideoEvent.IOLVideoEventType.SeekBack, category, label);
            case "AudioPlay":
                return new IOLAudioEvent(IOLAudioEvent.IOLAudioEventType.Play, category, label);
            case "AudioReplay":
                return new IOLAudioEvent(IOLAudioEvent.IOLAudioEventType.Replay, category, label);
            case "AudioNext":
                return new IOLAudioEvent(IOLAudioEvent.IOLAudioEventType.Next, category, label);
            case "AudioPrevious":
                return new IOLAudioEvent(IOLAudioEvent.IOLAudioEventType.Previous, category, label);
            case "AudioPause":
                return new IOLAudioEvent(IOLAudioEvent.IOLAudioEventType.Pause, category, label);
            case "AudioStop":
                return new IOLAudioEvent(IOLAudioEvent.IOLAudioEventType.Stop, category, label);
            case "AudioSeekForward":
                return new IOLAudioEvent(IOLAudioEvent.IOLAudioEventType.SeekForward, category, label);
            case "AudioSeekBack":
                return new IOLAudioEvent(IOLAudioEvent.IOLAudioEventType.SeekBack, category, label);
            case "DocumentOpen":
                return new IOLDocumentEvent(IOLDocumentEvent.IOLDocumentEventType.Open, category, label);
            case "DocumentClose":
                return new IOLDocumentEvent(IOLDocumentEvent.IOLDocumentEventType.Close, category, label);
            case "DocumentEdit":
                return new IOLDocumentEvent(IOLDocumentEvent.IOLDocumentEventType.Edit, category, label);
            case "DownloadStart":
                return new IOLDownloadEvent(IOLDownloadEvent.IOLDownloadEventType.Start, category, label);
            case "DownloadFailed":
                return new IOLDownloadEvent(IOLDownloadEvent.IOLDownloadEventType.Failed, category, label);
            case "DownloadSucceeded":
                return new IOLDownloadEvent(IOLDownloadEvent.IOLDownloadEventType.Succeeded, category, label);
            case "DownloadCancelled":
                return new IOLDownloadEvent(IOLDownloadEvent.IOLDownloadEventType.Cancelled, category, label);
            case "DataRefresh":
                return new IOLDataEvent(IOLDataEvent.IOLDataEventType.Refresh, category, label);
            case "DataFailed":
                return new IOLDataEvent(IOLDataEvent.IOLDataEventType.Failed, category, label);
            case "DataSucceeded":
                return new IOLDataEvent(IOLDataEvent.IOLDataEventType.Succeeded, category, label);
            case "DataCancelled":
                return new IOLDataEvent(IOLDataEvent.IOLDataEventType.Cancelled, category, label);
            case "IapStarted":
                return new IOLIAPEvent(IOLIAPEvent.IOLIAPEventType.Started, category, label);
            case "IapCancelled":
                return new IOLIAPEvent(IOLIAPEvent.IOLIAPEventType.Cancelled, category, label);
            case "IapFinished":
                return new IOLIAPEvent(IOLIAPEvent.IOLIAPEventType.Finished, category, label);
            // Unlisted names are logged as a view Appeared event, exactly like artikel_aufrufen,
            // instead of being refused.
            default:
                return new IOLViewEvent(IOLViewEvent.IOLViewEventType.Appeared, category, label);

        }
    }

    /**
     * setActivity must have been called with a non-null activity first, or getApplication throws.
     * Each call replaces ivw with the session from TrackingSession.sessionFor.
     */
    public void startMeasurement(String clientId, boolean isDebugEnabled) {

        // Writes to standard output rather than through logTag.
        System.out.println("init AndroidIvw with " + clientId);
        // The session comes from sessionFor and is stored in ivw before createSession sets it up,
        // so trackEvent, send and release all act on this same object.
        ivw = TrackingSession.sessionFor(SessionType.SZM);
        // Passes the application rather than the activity, together with the client id, the debug
        // flag and PrivacyLevel.LIN. With a null activity this line throws after ivw has already
        // been replaced.
        ivw.createSession(activity.getApplication(), clientId, isDebugEnabled, PrivacyLevel.LIN);
    }

    public void send() {
        // send and trackEvent need startMeasurement to have run, because ivw is null before that.
        ivw.sendLoggedEvents();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void release() {
        // The plugin calls this when it detaches from its activity, also when initIvw never ran.
        if (ivw != null) {
            // terminate is called only when a session exists; ivw itself is not reset here.
            ivw.terminate();
        }
    }

    /**
     * Each event goes to the session's logEvent. Sending is asked for separately through send,
     * which the plugin calls for forceSend. For example, trackEvent("login", category, label) logs
     * IOLLoginEvent with type Succeeded.
     */
    public void trackEvent(String eventName, String category, String label) {
        ivw.logEvent(createEvent(eventName, category, label));
    }

    /**
     * Static, so it needs neither startMeasurement nor an activity.
     */
    public String getVersion() {
        return TrackingSession.getVersion();
    }
}
