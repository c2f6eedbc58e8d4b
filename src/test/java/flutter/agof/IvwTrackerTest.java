/*
 * Runs IvwTracker under Robolectric with a created activity, starts a measurement and checks that
 * an SZM session is active. It then tracks every name in NAMES, sends, and checks each collected
 * event's kind against the table. Last, release must end the session. The test calls
 * collector.settle() between these steps before it checks the session or the collected events.
 */
package flutter.agof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import daltalix.Collector;
import daltalix.SZM;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IvwTrackerTest {
    @Rule
    public Collector collector = new Collector();

    /**
     * Pairs of the name passed to trackEvent and the kind expected back, in tracking order, so
     * pair i is checked against collected event i. A name not in the list, as the last entry
     * shows, is expected as view.appeared, the same kind as artikel_aufrufen.
     */
    static final String[][] NAMES = {
        {"PushReceived", "push.received"}, {"HardwareButtonPushed", "hardwareButton.pushed"},
        {"select_content", "gesture.shake"}, {"OpenAppOther", "openApp.other"},
        {"LoginLogout", "login.logout"}, {"login", "login.succeeded"}, {"LoginFailed", "login.failed"},
        {"ViewRefreshed", "view.refreshed"}, {"ViewDisappeared", "view.disappeared"}, {"artikel_aufrufen", "view.appeared"},
        {"VideoPlay", "video.play"}, {"VideoReplay", "video.replay"}, {"VideoNext", "video.next"},
        {"VideoPrevious", "video.previous"}, {"VideoPause", "video.pause"}, {"VideoStop", "video.stop"},
        {"VideoSeekForward", "video.seekForward"}, {"VideoSeekBack", "video.seekBack"},
        {"AudioPlay", "audio.play"}, {"AudioReplay", "audio.replay"}, {"AudioNext", "audio.next"},
        {"AudioPrevious", "audio.previous"}, {"AudioPause", "audio.pause"}, {"AudioStop", "audio.stop"},
        {"AudioSeekForward", "audio.seekForward"}, {"AudioSeekBack", "audio.seekBack"},
        {"DocumentOpen", "document.open"}, {"DocumentClose", "document.close"}, {"DocumentEdit", "document.edit"},
        {"DownloadStart", "download.start"}, {"DownloadFailed", "download.failed"},
        {"DownloadSucceeded", "download.succeeded"}, {"DownloadCancelled", "download.cancelled"},
        {"DataRefresh", "data.refresh"}, {"DataFailed", "data.failed"},
        {"DataSucceeded", "data.succeeded"}, {"DataCancelled", "data.cancelled"},
        {"IapStarted", "iap.started"}, {"IapCancelled", "iap.cancelled"}, {"IapFinished", "iap.finished"},
        {"anything else", "view.appeared"}};

    @Test
    public void pluginTracksByNameSendsAndReleases() throws Exception {
        IvwTracker tracker = new IvwTracker();
        tracker.setActivity(Robolectric.buildActivity(Activity.class).create().get());
        tracker.startMeasurement("client-1", false);
        collector.settle();
        assertTrue(SZM.getInstance().isSessionActive());

        for (String[] name : NAMES) {
            // Category and label are the same for every call, so only the name decides the
            // expected kind.
            tracker.trackEvent(name[0], "category", "label");
        }
        collector.settle();
        tracker.send();
        // Asks for exactly one collected event per tracked name, here 41.
        JSONArray events = collector.events(NAMES.length);
        for (int i = 0; i < NAMES.length; i++) {
            // The tracked name is the assert's failure message, so a failing pair names itself.
            assertEquals(NAMES[i][0], NAMES[i][1], Collector.kind(events, i));
        }
        // The label handed to trackEvent is expected back as the first event's comment.
        assertEquals("label", events.getJSONObject(0).getString("comment"));
        assertEquals("2.3.2", tracker.getVersion());

        collector.settle();
        tracker.release();
        collector.settle();
        assertFalse(SZM.getInstance().isSessionActive());
    }
}
