/*
 * Turns plain event names into library event objects and logs them on a Measurement built from a
 * client id and base URL. startMeasurement must complete without throwing before logEvent does
 * anything: it stores the result of q_2.d(setup) in measurement, and logEvent skips every event
 * while that field is null. createEvent maps fixed names to event objects that carry the caller's
 * category and label, and any other name falls back to the same event as artikel_aufrufen. The
 * activity is only stored.
 */
package flutter.agof;

import android.app.Activity;

import de.daltalix.lib.iomb.measurements.Measurement;
import de.daltalix.lib.iomb.measurements.iomb.IOMBSetup;

import hc.e_2;
import hc.f_2;
import hc.g_2;
import hc.h_2;
import hc.i_2;
import hc.j_2;
import hc.k_2;
import hc.l_2;
import hc.m_2;
import hc.n_2;
import hc.o_2;
import hc.q_2;

public class IombTracker {

    /**
     * Null until a startMeasurement call gets through q_2.d without throwing. The plugin reads
     * this field to decide what initIomb answers.
     */
    public Measurement measurement;
    public String logTag = "AndroidIomb";
    public Activity activity;


    /**
     * Each case picks one event class and one value of its nested kind enum, and passes category
     * and label through unchanged. For example, "DownloadFailed" gives f_2 with f_2.b_2.Failed.
     * Names need not match the kind: "select_content" gives a Shake gesture and "login" a
     * Succeeded login. A null eventName throws NullPointerException, because a switch on a String
     * dereferences it.
     */
    public final g_2 createEvent(String eventName, String category, String label) {
        switch (eventName) {
            case "PushReceived":
                return new m_2(m_2.b_2.Received, category, label);
            case "HardwareButtonPushed":
                return new i_2(i_2.b_2.Pushed, category, label);
            case "select_content":
                return new h_2(h_2.b_2.Shake, category, label);
            case "OpenAppOther":
                return new l_2(l_2.b_2.Other, category, label);
            case "LoginLogout":
                return new k_2(k_2.b_2.Logout, category, label);
            case "login":
                return new k_2(k_2.b_2.Succeeded, category, label);
            case "LoginFailed":
                return new k_2(k_2.b_2.Failed, category, label);
            case "ViewRefreshed":
                return new o_2(o_2.b_2.Refreshed, category, label);
            case "ViewDisappeared":
                return new o_2(o_2.b_2.Disappeared, category, label);
            case "artikel_aufrufen":
                return new o_2(o_2.b_2.Appeared, category, label);
            case "VideoPlay":
                return new n_2(n_2.b_2.Play, category, label);
            case "VideoReplay":
                return new n_2(n_2.b_2.Replay, category, label);
            case "VideoNext":
                return new n_2(n_2.b_2.Next, category, label);
            case "VideoPrevious":
                return new n_2(n_2.b_2.Previous, category, label);
            case "VideoPause":
                return new n_2(n_2.b_2.Pause, category, label);
            case "VideoStop":
                return new n_2(n_2.b_2.Stop, category, label);
            case "VideoSeekForward":
                return new n_2(n_2.b_2.SeekForward, category, label);
            case "VideoSeekBack":
                return new n_2(n_2.b_2.SeekBack, category, label);
            case "AudioPlay":
                return new hc.b_2(hc.b_2.b_3.Play, category, label);
            case "AudioReplay":
                return new hc.b_2(hc.b_2.b_3.Replay, category, label);
            case "AudioNext":
                return new hc.b_2(hc.b_2.b_3.Next, category, label);
            case "AudioPrevious":
                return new hc.b_2(hc.b_2.b_3.Previous, category, label);
            case "AudioPause":
                return new hc.b_2(hc.b_2.b_3.Pause, category, label);
            case "AudioStop":
                return new hc.b_2(hc.b_2.b_3.Stop, category, label);
            case "AudioSeekForward":
                return new hc.b_2(hc.b_2.b_3.SeekForward, category, label);
            case "AudioSeekBack":
                return new hc.b_2(hc.b_2.b_3.SeekBack, category, label);
            case "DocumentOpen":
                return new e_2(e_2.b_2.Open, category, label);
            case "DocumentClose":
                return new e_2(e_2.b_2.Close, category, label);
            case "DocumentEdit":
                return new e_2(e_2.b_2.Edit, category, label);
            case "DownloadStart":
                return new f_2(f_2.b_2.Start, category, label);
            case "DownloadFailed":
                return new f_2(f_2.b_2.Failed, category, label);
            case "DownloadSucceeded":
                return new f_2(f_2.b_2.Succeeded, category, label);
            case "DownloadCancelled":
                return new f_2(f_2.b_2.Cancelled, category, label);
            case "DataRefresh":
                return new hc.c_2(hc.c_2.b_2.Refresh, category, label);
            case "DataFailed":
                return new hc.c_2(hc.c_2.b_2.Failed, category, label);
            case "DataSucceeded":
                return new hc.c_2(hc.c_2.b_2.Succeeded, category, label);
            case "DataCancelled":
                return new hc.c_2(hc.c_2.b_2.Cancelled, category, label);
            case "IapStarted":
                return new j_2(j_2.b_2.Started, category, label);
            case "IapCancelled":
                return new j_2(j_2.b_2.Cancelled, category, label);
            case "IapFinished":
                return new j_2(j_2.b_2.Finished, category, label);
            // Any unlisted name, including a differently cased one such as "videoplay", gets the
            // view Appeared event that artikel_aufrufen gets, so it is logged rather than
            // rejected.
            default:
                return new o_2(o_2.b_2.Appeared, category, label);

        }
    }

    public void startMeasurement(String clientId, boolean isDebugEnabled, String baseUrl) {
        try {

            // If this constructor or q_2.d throws, the catch prints the trace and measurement
            // keeps whatever an earlier call stored. A failed second init can therefore still
            // leave initIomb answering true.
            IOMBSetup setup = new IOMBSetup(baseUrl, clientId, null, null);
            measurement = q_2.d(setup);

            // Runs only after measurement is assigned, so a failure above skips it. A false flag
            // makes no call at all.
            if (isDebugEnabled) {
                hc.d_2.d(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored only; no method in this class reads it.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void logEvent(String eventName, String category, String label) {
        // Without a successful startMeasurement there is no measurement and the event is dropped.
        if (measurement != null) {
            measurement.c(createEvent(eventName, category, label));
        }
    }

    /**
     * A fixed string, returned whether or not a measurement exists.
     */
    public String getVersion() {
        return "1.0.3";
    }
}
