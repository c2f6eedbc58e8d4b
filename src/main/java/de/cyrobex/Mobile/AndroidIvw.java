package de.cyrobex.Mobile;

import android.app.Activity;

import de.daltalix.android.qdslib.QdsInappWrapper;

/**
 * Bridges integer event codes from the Qt side to the tracking library. Codes 0..51 form one flat
 * numbering across all categories, and each helper below maps only its own slice of it.
 */
public class AndroidIvw
{
    private Activity m_qtActivity;
    private QdsInappWrapper m_wrapper = null;

    /**
     * The library is started here with the Application rather than the Activity, so it is running
     * before init, send or track can be called on this instance.
     */
    public AndroidIvw(final Activity qtActivity)
    {
        this.m_qtActivity = qtActivity;

        // init daltalix lib
        de.daltalix.lib.p.x(m_qtActivity.getApplication());
    }

    /**
     * Codes 0..2. Any other value returns Disappeared, the same as code 2, so a bad code never
     * throws here.
     */
    public de.daltalix.lib.IOLViewEvent.IOLViewEventType viewType(int type)
    {
        switch(type)
        {
            case 0:
                return de.daltalix.lib.IOLViewEvent.IOLViewEventType.Appeared;
            case 1:
                return de.daltalix.lib.IOLViewEvent.IOLViewEventType.Refreshed;
            case 2:
                 return de.daltalix.lib.IOLViewEvent.IOLViewEventType.Disappeared;
            default:
                break;
        }

        return de.daltalix.lib.IOLViewEvent.IOLViewEventType.Disappeared;
    }


    /**
     * Codes 3..6. Anything else falls back to Failed, the same as code 6.
     */
    public de.daltalix.lib.IOLDataEvent.IOLDataEventType dataType(int type)
    {
        switch(type)
        {

            case 3:
                return de.daltalix.lib.IOLDataEvent.IOLDataEventType.Cancelled;
            case 4:
                return de.daltalix.lib.IOLDataEvent.IOLDataEventType.Refresh;
            case 5:
                return de.daltalix.lib.IOLDataEvent.IOLDataEventType.Succeeded;
            case 6:
                return de.daltalix.lib.IOLDataEvent.IOLDataEventType.Failed;
            default:
                break;
        }

        return de.daltalix.lib.IOLDataEvent.IOLDataEventType.Failed;
    }

    /**
     * Codes 7..9. Anything else falls back to Close.
     */
    public de.daltalix.lib.IOLDocumentEvent.IOLDocumentEventType documentType(int type)
    {
        switch(type)
        {
            case 7:
                return de.daltalix.lib.IOLDocumentEvent.IOLDocumentEventType.Open;
            case 8:
                return de.daltalix.lib.IOLDocumentEvent.IOLDocumentEventType.Edit;
            case 9:
                return de.daltalix.lib.IOLDocumentEvent.IOLDocumentEventType.Close;
            default:
                break;
        }

        return de.daltalix.lib.IOLDocumentEvent.IOLDocumentEventType.Close;
    }

    /**
     * Codes 10..13. Anything else falls back to Failed.
     */
    public de.daltalix.lib.IOLDownloadEvent.IOLDownloadEventType downloadType(int type)
    {
        switch(type)
        {
            case 10:
                return de.daltalix.lib.IOLDownloadEvent.IOLDownloadEventType.Cancelled;
            case 11:
                return de.daltalix.lib.IOLDownloadEvent.IOLDownloadEventType.Start;
            case 12:
                return de.daltalix.lib.IOLDownloadEvent.IOLDownloadEventType.Succeeded;
            case 13:
                return de.daltalix.lib.IOLDownloadEvent.IOLDownloadEventType.Failed;
            default:
                break;
        }

        return de.daltalix.lib.IOLDownloadEvent.IOLDownloadEventType.Failed;
    }


    /**
     * Codes 14..20. Anything else falls back to NewAchievement.
     */
    public de.daltalix.lib.IOLGameEvent.IOLGameEventType gameType(int type)
    {
        switch(type)
        {

            case 14:
                return de.daltalix.lib.IOLGameEvent.IOLGameEventType.Action;
            case 15:
                return de.daltalix.lib.IOLGameEvent.IOLGameEventType.Started;
            case 16:
                return de.daltalix.lib.IOLGameEvent.IOLGameEventType.Finished;
            case 17:
                return de.daltalix.lib.IOLGameEvent.IOLGameEventType.Won;
            case 18:
                return de.daltalix.lib.IOLGameEvent.IOLGameEventType.Lost;
            case 19:
                return de.daltalix.lib.IOLGameEvent.IOLGameEventType.NewHighscore;
            case 20:
                return de.daltalix.lib.IOLGameEvent.IOLGameEventType.NewAchievement;
            default:
                break;
        }

        return de.daltalix.lib.IOLGameEvent.IOLGameEventType.NewAchievement;
    }


    /**
     * Codes 23..25. Codes 21 and 22 sit between game and IAP but are built directly in track.
     */
    public de.daltalix.lib.IOLIAPEvent.IOLIAPEventType iapType(int type)
    {
        switch(type)
        {
            case 23:
                return de.daltalix.lib.IOLIAPEvent.IOLIAPEventType.Started;
            case 24:
                return de.daltalix.lib.IOLIAPEvent.IOLIAPEventType.Finished;
            case 25:
                return de.daltalix.lib.IOLIAPEvent.IOLIAPEventType.Cancelled;
            default:
                break;
        }

        return de.daltalix.lib.IOLIAPEvent.IOLIAPEventType.Cancelled;
    }

    /**
     * Codes 26..28. Anything else falls back to Logout.
     */
    public de.daltalix.lib.IOLLoginEvent.IOLLoginEventType loginType(int type)
    {
        switch(type)
        {
            case 26:
                return de.daltalix.lib.IOLLoginEvent.IOLLoginEventType.Succeeded;
            case 27:
                return de.daltalix.lib.IOLLoginEvent.IOLLoginEventType.Failed;
            case 28:
                return de.daltalix.lib.IOLLoginEvent.IOLLoginEventType.Logout;
            default:
                break;
        }

        return de.daltalix.lib.IOLLoginEvent.IOLLoginEventType.Logout;
    }

    /**
     * Codes 29..36. Anything else falls back to SeekForward.
     */
    public de.daltalix.lib.IOLAudioEvent.IOLAudioEventType audioType(int type)
    {
        switch(type)
        {
            case 29:
                return de.daltalix.lib.IOLAudioEvent.IOLAudioEventType.Play;
            case 30:
                return de.daltalix.lib.IOLAudioEvent.IOLAudioEventType.Pause;
            case 31:
                return de.daltalix.lib.IOLAudioEvent.IOLAudioEventType.Stop;
            case 32:
                return de.daltalix.lib.IOLAudioEvent.IOLAudioEventType.Next;
            case 33:
                return de.daltalix.lib.IOLAudioEvent.IOLAudioEventType.Previous;
            case 34:
                return de.daltalix.lib.IOLAudioEvent.IOLAudioEventType.Replay;
            case 35:
                return de.daltalix.lib.IOLAudioEvent.IOLAudioEventType.SeekBack;
            case 36:
                return de.daltalix.lib.IOLAudioEvent.IOLAudioEventType.SeekForward;
            default:
                break;
        }

        return de.daltalix.lib.IOLAudioEvent.IOLAudioEventType.SeekForward;
    }

    /**
     * Codes 37..44, in the same order as the audio codes shifted by 8 (Play is 29 and 37).
     */
    public de.daltalix.lib.IOLVideoEvent.IOLVideoEventType videoType(int type)
    {
        switch(type)
        {
            case 37:
                return de.daltalix.lib.IOLVideoEvent.IOLVideoEventType.Play;
            case 38:
                return de.daltalix.lib.IOLVideoEvent.IOLVideoEventType.Pause;
            case 39:
                return de.daltalix.lib.IOLVideoEvent.IOLVideoEventType.Stop;
            case 40:
                return de.daltalix.lib.IOLVideoEvent.IOLVideoEventType.Next;
            case 41:
                return de.daltalix.lib.IOLVideoEvent.IOLVideoEventType.Previous;
            case 42:
                return de.daltalix.lib.IOLVideoEvent.IOLVideoEventType.Replay;
            case 43:
                return de.daltalix.lib.IOLVideoEvent.IOLVideoEventType.SeekBack;
            case 44:
                return de.daltalix.lib.IOLVideoEvent.IOLVideoEventType.SeekForward;
            default:
                break;
        }

        return de.daltalix.lib.IOLVideoEvent.IOLVideoEventType.SeekForward;
    }

    /**
     * Codes 46..49. Code 45 is built directly in track.
     */
    public de.daltalix.lib.IOLUploadEvent.IOLUploadEventType uploadType(int type)
    {
        switch(type)
        {
            case 46:
                return de.daltalix.lib.IOLUploadEvent.IOLUploadEventType.Cancelled;
            case 47:
                return de.daltalix.lib.IOLUploadEvent.IOLUploadEventType.Start;
            case 48:
                return de.daltalix.lib.IOLUploadEvent.IOLUploadEventType.Succeeded;
            case 49:
                return de.daltalix.lib.IOLUploadEvent.IOLUploadEventType.Failed;
            default:
                break;
        }

        return de.daltalix.lib.IOLUploadEvent.IOLUploadEventType.Failed;
    }

    /**
     * Codes 50..51. Anything else falls back to Other.
     */
    public de.daltalix.lib.IOLOpenAppEvent.IOLOpenAppEventType openAppType(int type)
    {
        switch(type)
        {
            case 50:
                return de.daltalix.lib.IOLOpenAppEvent.IOLOpenAppEventType.Maps;
            case 51:
                return de.daltalix.lib.IOLOpenAppEvent.IOLOpenAppEventType.Other;
            default:
                break;
        }

        return de.daltalix.lib.IOLOpenAppEvent.IOLOpenAppEventType.Other;
    }

    public void init(String szm, boolean debug)
    {
        de.daltalix.lib.p.s(de.daltalix.lib.r.SZM).A(m_qtActivity.getApplication(), szm, debug, de.daltalix.lib.q.LIN);
    }

    public void send()
    {
        de.daltalix.lib.p.s(de.daltalix.lib.r.SZM).X();
    }

    public void terminate()
    {
        de.daltalix.lib.p.s(de.daltalix.lib.r.SZM).d0();
    }

    /**
     * Runs on the UI thread, so the null check and creation are serialized there. Only the first
     * call that gets past construction keeps effect: later ids or permission flags are ignored.
     */
    public void initSurvey(final String id, final boolean hasPermission) {
        m_qtActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // If the constructor throws, m_wrapper stays null and a later call tries
                    // again. If the call after it throws, the wrapper is kept and no retry
                    // happens.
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
     * passed to L.
     */
    public void track(int type, final String extra, final String pageName)
    {
        de.daltalix.lib.k_2 event = null;

        if(type >= 0 && type <= 2)
        {
            event = new de.daltalix.lib.IOLViewEvent (viewType(type), extra, pageName);
        }
        else if(type >= 3 && type <= 6)
        {
            event = new de.daltalix.lib.IOLDataEvent(dataType(type), extra, pageName);
        }
        else if(type >= 7 && type <= 9)
        {
            event = new de.daltalix.lib.IOLDocumentEvent(documentType(type), extra, pageName);
        }
        else if(type >= 10 && type <= 13)
        {
            event = new de.daltalix.lib.IOLDownloadEvent(downloadType(type), extra, pageName);
        }
        else if(type >= 14 && type <= 20)
        {
            event = new de.daltalix.lib.IOLGameEvent(gameType(type), extra, pageName);
        }
        else if(type == 21)
        {
            // Codes 21, 22 and 45 each have a single fixed subtype, so no helper is involved.
            event = new de.daltalix.lib.l_2(de.daltalix.lib.l_2.a_2.Shake, extra, pageName);
        }
        else if(type == 22)
        {
            event = new de.daltalix.lib.m(de.daltalix.lib.m.a_2.Pushed, extra, pageName);
        }
        else if(type >= 23 && type <= 25)
        {
            event = new de.daltalix.lib.IOLIAPEvent(iapType(type), extra, pageName);
        }
        else if(type >= 26 && type <= 28)
        {
            event = new de.daltalix.lib.IOLLoginEvent(loginType(type), extra, pageName);
        }
        else if(type >= 29 && type <= 36)
        {
            event = new de.daltalix.lib.IOLAudioEvent (audioType(type), extra, pageName);
        }
        else if(type >= 37 && type <= 44)
        {
            event = new de.daltalix.lib.IOLVideoEvent(videoType(type), extra, pageName);
        }
        else if(type == 45)
        {
            event = new de.daltalix.lib.o(de.daltalix.lib.o.a_2.Received, extra, pageName);
        }
        else if(type >= 46 && type <= 49)
        {
            event = new de.daltalix.lib.IOLUploadEvent(uploadType(type), extra, pageName);
        }
        else if(type >= 50 && type <= 51)
        {
            event = new de.daltalix.lib.IOLOpenAppEvent(openAppType(type), extra, pageName);
        }

        de.daltalix.lib.p.s(de.daltalix.lib.r.SZM).L(event);
    }

}
