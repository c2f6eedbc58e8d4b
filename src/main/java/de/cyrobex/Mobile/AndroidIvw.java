/*
 * Translates integer event codes from 0 to 51 into event objects of the tracking library and logs
 * them on the session returned by TrackingSession.sessionFor(SessionType.SZM). The constructor
 * calls TrackingSession.init before any other method can reach the library. init, send and
 * terminate all act on that same SZM session. track picks a helper by code range, and the helper
 * picks the enum value. initSurvey separately builds a survey wrapper once, on the UI thread.
 */
package de.cyrobex.Mobile;

import android.app.Activity;

import daltalix.*;
import de.daltalix.android.qdslib.QdsInappWrapper;

public class AndroidIvw
{
    /**
     * Supplies the Application that is passed to the tracking library, and the UI thread on which
     * initSurvey does its work.
     */
    private Activity m_qtActivity;
    /**
     * Stays null until the first initSurvey block runs on the UI thread. Once it is set, later
     * initSurvey calls skip setup.
     */
    private QdsInappWrapper m_wrapper = null;

    public AndroidIvw(final Activity qtActivity)
    {
        this.m_qtActivity = qtActivity;

        // init daltalix lib
        TrackingSession.init(m_qtActivity.getApplication());
    }

    /**
     * Handles codes 0..2, which track routes here. Any other value falls back to Disappeared, so
     * viewType(7) returns Disappeared.
     */
    public IOLViewEvent.IOLViewEventType viewType(int type)
    {
        switch(type)
        {
            case 0:
                return IOLViewEvent.IOLViewEventType.Appeared;
            case 1:
                return IOLViewEvent.IOLViewEventType.Refreshed;
            case 2:
                 return IOLViewEvent.IOLViewEventType.Disappeared;
            default:
                break;
        }

        return IOLViewEvent.IOLViewEventType.Disappeared;
    }


    /**
     * Handles codes 3..6. Any other value falls back to Failed, so dataType(0) returns Failed.
     */
    public IOLDataEvent.IOLDataEventType dataType(int type)
    {
        switch(type)
        {

            case 3:
                return IOLDataEvent.IOLDataEventType.Cancelled;
            case 4:
                return IOLDataEvent.IOLDataEventType.Refresh;
            case 5:
                return IOLDataEvent.IOLDataEventType.Succeeded;
            case 6:
                return IOLDataEvent.IOLDataEventType.Failed;
            default:
                break;
        }

        return IOLDataEvent.IOLDataEventType.Failed;
    }

    /**
     * Handles codes 7..9. Any other value falls back to Close.
     */
    public IOLDocumentEvent.IOLDocumentEventType documentType(int type)
    {
        switch(type)
        {
            case 7:
                return IOLDocumentEvent.IOLDocumentEventType.Open;
            case 8:
                return IOLDocumentEvent.IOLDocumentEventType.Edit;
            case 9:
                return IOLDocumentEvent.IOLDocumentEventType.Close;
            default:
                break;
        }

        return IOLDocumentEvent.IOLDocumentEventType.Close;
    }

    /**
     * Handles codes 10..13. Any other value falls back to Failed.
     */
    public IOLDownloadEvent.IOLDownloadEventType downloadType(int type)
    {
        switch(type)
        {
            case 10:
                return IOLDownloadEvent.IOLDownloadEventType.Cancelled;
            case 11:
                return IOLDownloadEvent.IOLDownloadEventType.Start;
            case 12:
                return IOLDownloadEvent.IOLDownloadEventType.Succeeded;
            case 13:
                return IOLDownloadEvent.IOLDownloadEventType.Failed;
            default:
                break;
        }

        return IOLDownloadEvent.IOLDownloadEventType.Failed;
    }


    /**
     * Handles codes 14..20, for example 17 becomes Won. Any other value falls back to
     * NewAchievement.
     */
    public IOLGameEvent.IOLGameEventType gameType(int type)
    {
        switch(type)
        {

            case 14:
                return IOLGameEvent.IOLGameEventType.Action;
            case 15:
                return IOLGameEvent.IOLGameEventType.Started;
            case 16:
                return IOLGameEvent.IOLGameEventType.Finished;
            case 17:
                return IOLGameEvent.IOLGameEventType.Won;
            case 18:
                return IOLGameEvent.IOLGameEventType.Lost;
            case 19:
                return IOLGameEvent.IOLGameEventType.NewHighscore;
            case 20:
                return IOLGameEvent.IOLGameEventType.NewAchievement;
            default:
                break;
        }

        return IOLGameEvent.IOLGameEventType.NewAchievement;
    }


    /**
     * Starts at 23 because track maps codes 21 and 22 to gesture and hardware-button events
     * directly. Any other value falls back to Cancelled.
     */
    public IOLIAPEvent.IOLIAPEventType iapType(int type)
    {
        switch(type)
        {
            case 23:
                return IOLIAPEvent.IOLIAPEventType.Started;
            case 24:
                return IOLIAPEvent.IOLIAPEventType.Finished;
            case 25:
                return IOLIAPEvent.IOLIAPEventType.Cancelled;
            default:
                break;
        }

        return IOLIAPEvent.IOLIAPEventType.Cancelled;
    }

    /**
     * Handles codes 26..28. Any other value falls back to Logout.
     */
    public IOLLoginEvent.IOLLoginEventType loginType(int type)
    {
        switch(type)
        {
            case 26:
                return IOLLoginEvent.IOLLoginEventType.Succeeded;
            case 27:
                return IOLLoginEvent.IOLLoginEventType.Failed;
            case 28:
                return IOLLoginEvent.IOLLoginEventType.Logout;
            default:
                break;
        }

        return IOLLoginEvent.IOLLoginEventType.Logout;
    }

    /**
     * Handles codes 29..36. Any other value falls back to SeekForward.
     */
    public IOLAudioEvent.IOLAudioEventType audioType(int type)
    {
        switch(type)
        {
            case 29:
                return IOLAudioEvent.IOLAudioEventType.Play;
            case 30:
                return IOLAudioEvent.IOLAudioEventType.Pause;
            case 31:
                return IOLAudioEvent.IOLAudioEventType.Stop;
            case 32:
                return IOLAudioEvent.IOLAudioEventType.Next;
            case 33:
                return IOLAudioEvent.IOLAudioEventType.Previous;
            case 34:
                return IOLAudioEvent.IOLAudioEventType.Replay;
            case 35:
                return IOLAudioEvent.IOLAudioEventType.SeekBack;
            case 36:
                return IOLAudioEvent.IOLAudioEventType.SeekForward;
            default:
                break;
        }

        return IOLAudioEvent.IOLAudioEventType.SeekForward;
    }

    /**
     * Uses the same order as audioType shifted by 8, so 38 is Pause just as 30 is Pause in
     * audioType. Any other value falls back to SeekForward.
     */
    public IOLVideoEvent.IOLVideoEventType videoType(int type)
    {
        switch(type)
        {
            case 37:
                return IOLVideoEvent.IOLVideoEventType.Play;
            case 38:
                return IOLVideoEvent.IOLVideoEventType.Pause;
            case 39:
                return IOLVideoEvent.IOLVideoEventType.Stop;
            case 40:
                return IOLVideoEvent.IOLVideoEventType.Next;
            case 41:
                return IOLVideoEvent.IOLVideoEventType.Previous;
            case 42:
                return IOLVideoEvent.IOLVideoEventType.Replay;
            case 43:
                return IOLVideoEvent.IOLVideoEventType.SeekBack;
            case 44:
                return IOLVideoEvent.IOLVideoEventType.SeekForward;
            default:
                break;
        }

        return IOLVideoEvent.IOLVideoEventType.SeekForward;
    }

    /**
     * Starts at 46 because track maps code 45 to a push event directly. Any other value falls back
     * to Failed.
     */
    public IOLUploadEvent.IOLUploadEventType uploadType(int type)
    {
        switch(type)
        {
            case 46:
                return IOLUploadEvent.IOLUploadEventType.Cancelled;
            case 47:
                return IOLUploadEvent.IOLUploadEventType.Start;
            case 48:
                return IOLUploadEvent.IOLUploadEventType.Succeeded;
            case 49:
                return IOLUploadEvent.IOLUploadEventType.Failed;
            default:
                break;
        }

        return IOLUploadEvent.IOLUploadEventType.Failed;
    }

    /**
     * Handles codes 50 and 51. Any other value falls back to Other.
     */
    public IOLOpenAppEvent.IOLOpenAppEventType openAppType(int type)
    {
        switch(type)
        {
            case 50:
                return IOLOpenAppEvent.IOLOpenAppEventType.Maps;
            case 51:
                return IOLOpenAppEvent.IOLOpenAppEventType.Other;
            default:
                break;
        }

        return IOLOpenAppEvent.IOLOpenAppEventType.Other;
    }

    /**
     * Creates the SZM session on the application, using the caller's szm string and debug flag
     * together with PrivacyLevel.LIN. Events passed to track go into this session.
     */
    public void init(String szm, boolean debug)
    {
        TrackingSession.sessionFor(SessionType.SZM).createSession(m_qtActivity.getApplication(), szm, debug, PrivacyLevel.LIN);
    }

    /**
     * Asks the SZM session to send the events that track has logged on it so far.
     */
    public void send()
    {
        TrackingSession.sessionFor(SessionType.SZM).sendLoggedEvents();
    }

    public void terminate()
    {
        TrackingSession.sessionFor(SessionType.SZM).terminate();
    }

    /**
     * Posts the work to the UI thread, so this method returns before the wrapper exists.
     * Exceptions are printed to System.out and never reach the caller.
     */
    public void initSurvey(final String id, final boolean hasPermission) {
        m_qtActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Only the first call constructs the wrapper. Later calls change nothing,
                    // whatever id or permission flag they pass.
                    if ( m_wrapper == null ) {
                        m_wrapper = new QdsInappWrapper(m_qtActivity);
                        m_wrapper.u(id, "de", hasPermission);
                    }
                } catch ( Exception e ) {
                    e.printStackTrace(System.out);
                }
            }
        });

    }

    /**
     * The ranges here must match the case labels of the helpers. For example, type 4 goes to
     * dataType and becomes Refresh. A type outside 0..51 leaves event null, and that null is still
     * passed to logEvent.
     */
    public void track(int type, final String extra, final String pageName)
    {
        // Stays null when no range below matches.
        Event event = null;

        if(type >= 0 && type <= 2)
        {
            event = new IOLViewEvent (viewType(type), extra, pageName);
        }
        else if(type >= 3 && type <= 6)
        {
            event = new IOLDataEvent(dataType(type), extra, pageName);
        }
        else if(type >= 7 && type <= 9)
        {
            event = new IOLDocumentEvent(documentType(type), extra, pageName);
        }
        else if(type >= 10 && type <= 13)
        {
            event = new IOLDownloadEvent(downloadType(type), extra, pageName);
        }
        else if(type >= 14 && type <= 20)
        {
            event = new IOLGameEvent(gameType(type), extra, pageName);
        }
        else if(type == 21)
        {
            // Codes 21 and 22 have one event type each, so no helper is needed and the type is
            // fixed.
            event = new IOLGestureEvent(IOLGestureEvent.IOLGestureEventType.Shake, extra, pageName);
        }
        else if(type == 22)
        {
            event = new IOLHardwareButtonEvent(IOLHardwareButtonEvent.IOLHardwareButtonEventType.Pushed, extra, pageName);
        }
        else if(type >= 23 && type <= 25)
        {
            event = new IOLIAPEvent(iapType(type), extra, pageName);
        }
        else if(type >= 26 && type <= 28)
        {
            event = new IOLLoginEvent(loginType(type), extra, pageName);
        }
        else if(type >= 29 && type <= 36)
        {
            event = new IOLAudioEvent (audioType(type), extra, pageName);
        }
        else if(type >= 37 && type <= 44)
        {
            event = new IOLVideoEvent(videoType(type), extra, pageName);
        }
        else if(type == 45)
        {
            // Code 45 always produces a Received push event.
            event = new IOLPushEvent(IOLPushEvent.IOLPushEventType.Received, extra, pageName);
        }
        else if(type >= 46 && type <= 49)
        {
            event = new IOLUploadEvent(uploadType(type), extra, pageName);
        }
        else if(type >= 50 && type <= 51)
        {
            event = new IOLOpenAppEvent(openAppType(type), extra, pageName);
        }

        // Logs into the same SZM session that init created and that send asks to send.
        TrackingSession.sessionFor(SessionType.SZM).logEvent(event);
    }

}
