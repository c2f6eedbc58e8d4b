package flutter.agof;

import android.app.Activity;

import daltalix.c_2;
import daltalix.f_2;
import daltalix.g_2;
import daltalix.h_2;
import daltalix.i_2;
import daltalix.j_2;
import daltalix.k_2;
import daltalix.l_2;
import daltalix.n_2;
import daltalix.o_2;
import daltalix.p_2;
import daltalix.q_2;
import daltalix.r_2;
import daltalix.s_2;
import daltalix.t_2;
import daltalix.u_2;

/**
 * Same event mapping as IombTracker, built on the Ivw library types. Owns the q_2 instance
 * assigned in startMeasurement.
 */
public class IvwTracker {

    public Activity activity;
    public q_2 ivw;
    public String logTag = "AndroidIvw";

    /**
     * A null eventName throws NullPointerException. Unlisted names fall back to a view Appeared
     * event, the same as "artikel_aufrufen".
     */
    public final i_2 createEvent(String eventName, String category, String label) {

        switch (eventName) {
            case "PushReceived":
                return new p_2(p_2.a_2.Received, category, label);
            case "HardwareButtonPushed":
                return new k_2(k_2.a_2.Pushed, category, label);
            case "select_content":
                return new j_2(j_2.a_2.Shake, category, label);
            case "OpenAppOther":
                return new o_2(o_2.a_2.Other, category, label);
            case "LoginLogout":
                return new n_2(n_2.a_2.Logout, category, label);
            case "login":
                return new n_2(n_2.a_2.Succeeded, category, label);
            case "LoginFailed":
                return new n_2(n_2.a_2.Failed, category, label);
            case "ViewRefreshed":
                return new u_2(u_2.a_2.Refreshed, category, label);
            case "ViewDisappeared":
                return new u_2(u_2.a_2.Disappeared, category, label);
            case "artikel_aufrufen":
                return new u_2(u_2.a_2.Appeared, category, label);
            case "VideoPlay":
                return new t_2(t_2.a_2.Play, category, label);
            case "VideoReplay":
                return new t_2(t_2.a_2.Replay, category, label);
            case "VideoNext":
                return new t_2(t_2.a_2.Next, category, label);
            case "VideoPrevious":
                return new t_2(t_2.a_2.Previous, category, label);
            case "VideoPause":
                return new t_2(t_2.a_2.Pause, category, label);
            case "VideoStop":
                return new t_2(t_2.a_2.Stop, category, label);
            case "VideoSeekForward":
                return new t_2(t_2.a_2.SeekForward, category, label);
            case "VideoSeekBack":
                return new t_2(t_2.a_2.SeekBack, category, label);
            case "AudioPlay":
                return new c_2(c_2.a_2.Play, category, label);
            case "AudioReplay":
                return new c_2(c_2.a_2.Replay, category, label);
            case "AudioNext":
                return new c_2(c_2.a_2.Next, category, label);
            case "AudioPrevious":
                return new c_2(c_2.a_2.Previous, category, label);
            case "AudioPause":
                return new c_2(c_2.a_2.Pause, category, label);
            case "AudioStop":
                return new c_2(c_2.a_2.Stop, category, label);
            case "AudioSeekForward":
                return new c_2(c_2.a_2.SeekForward, category, label);
            case "AudioSeekBack":
                return new c_2(c_2.a_2.SeekBack, category, label);
            case "DocumentOpen":
                return new g_2(g_2.a_2.Open, category, label);
            case "DocumentClose":
                return new g_2(g_2.a_2.Close, category, label);
            case "DocumentEdit":
                return new g_2(g_2.a_2.Edit, category, label);
            case "DownloadStart":
                return new h_2(h_2.a_2.Start, category, label);
            case "DownloadFailed":
                return new h_2(h_2.a_2.Failed, category, label);
            case "DownloadSucceeded":
                return new h_2(h_2.a_2.Succeeded, category, label);
            case "DownloadCancelled":
                return new h_2(h_2.a_2.Cancelled, category, label);
            case "DataRefresh":
                return new f_2(f_2.a_2.Refresh, category, label);
            case "DataFailed":
                return new f_2(f_2.a_2.Failed, category, label);
            case "DataSucceeded":
                return new f_2(f_2.a_2.Succeeded, category, label);
            case "DataCancelled":
                return new f_2(f_2.a_2.Cancelled, category, label);
            case "IapStarted":
                return new l_2(l_2.a_2.Started, category, label);
            case "IapCancelled":
                return new l_2(l_2.a_2.Cancelled, category, label);
            case "IapFinished":
                return new l_2(l_2.a_2.Finished, category, label);
            default:
                return new u_2(u_2.a_2.Appeared, category, label);

        }
    }

    /**
     * setActivity must have been called with a non-null activity first, or getApplication throws.
     * Each call replaces ivw with a fresh value from q_2.m.
     */
    public void startMeasurement(String clientId, boolean isDebugEnabled) {

        // Prints the client id to standard output on every init.
        System.out.println("init AndroidIvw with " + clientId);
        ivw = q_2.m(s_2.SZM);
        ivw.s(activity.getApplication(), clientId, true, r_2.LIN);
    }

    public void send() {
        // send, release and trackEvent all need startMeasurement to have run, because ivw is null
        // before that.
        ivw.I();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void release() {
        // The plugin calls this when it detaches from its activity.
        ivw.L();
    }

    public void trackEvent(String eventName, String category, String label) {

        // the log message is built but not written anywhere
        new StringBuilder().append("Track ").append(eventName).append(" with ").append(category).append(" and ").append(label);

        ivw.z(createEvent(eventName, category, label));
    }

    public String getVersion() {
        // Unlike the fixed strings in the other trackers, this version comes from the library.
        return q_2.p();
    }
}
