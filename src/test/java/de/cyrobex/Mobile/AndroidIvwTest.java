/*
 * Drives AndroidIvw through the daltalix Collector rule. init starts the SZM session, and track
 * maps codes 0 to 51 onto event kinds with a parameter and a comment. send posts them as one
 * batch. After terminate, tracking and sending post nothing. Only the first initSurvey logs a
 * survey start; a second call leaves the log unchanged.
 */
package de.cyrobex.Mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import daltalix.Collector;
import daltalix.SZM;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AndroidIvwTest
{
    @Rule
    public Collector collector = new Collector();

    /**
     * The kind expected for each track code, indexed by code. Its 52 entries match the loop over
     * 0..51 and the batch size of 52.
     */
    static final String[] KINDS = {
        "view.appeared", "view.refreshed", "view.disappeared",
        "data.cancelled", "data.refresh", "data.succeeded", "data.failed",
        "document.open", "document.edit", "document.close",
        "download.cancelled", "download.start", "download.succeeded", "download.failed",
        "game.action", "game.started", "game.finished", "game.won", "game.lost", "game.newHighscore", "game.newAchievement",
        "gesture.shake", "hardwareButton.pushed",
        "iap.started", "iap.finished", "iap.cancelled",
        "login.succeeded", "login.failed", "login.logout",
        "audio.play", "audio.pause", "audio.stop", "audio.next", "audio.previous", "audio.replay", "audio.seekBack", "audio.seekForward",
        "video.play", "video.pause", "video.stop", "video.next", "video.previous", "video.replay", "video.seekBack", "video.seekForward",
        "push.received",
        "upload.cancelled", "upload.start", "upload.succeeded", "upload.failed",
        "openApp.maps", "openApp.other"};

    @Test
    public void qtSideTracksSendsTerminatesAndStartsTheSurveyOnce() throws Exception
    {
        ApeActivity activity = Robolectric.buildActivity(ApeActivity.class).create().get();
        AndroidIvw ivw = new AndroidIvw(activity);
        // After init and settle the SZM session must already be active; the assertion that follows
        // checks this.
        ivw.init("offer-1", false);
        collector.settle();
        assertTrue(SZM.getInstance().isSessionActive());

        for ( int code = 0; code <= 51; code++ )
        {
            ivw.track(code, "extra" + code, "page");
        }
        collector.settle();
        ivw.send();
        JSONArray events = collector.events(52);
        for ( int code = 0; code <= 51; code++ )
        {
            assertEquals(KINDS[code], Collector.kind(events, code));
            assertEquals("extra" + code, events.getJSONObject(code).getString("parameter"));
        }
        // The comment passed to track is checked on the first event only.
        assertEquals("page", events.getJSONObject(0).getString("comment"));
        collector.settle();

        // This event is logged just before terminate and never reaches a batch, which
        // collector.batches being empty confirms.
        ivw.track(0, "dropped", "page");
        ivw.terminate();
        collector.settle();
        assertFalse(SZM.getInstance().isSessionActive());
        ivw.send();
        collector.settle();
        assertTrue(collector.batches.isEmpty());

        // The second call uses a different id and permission, yet the log for tag QdsInappWrapper
        // still holds only the first survey's message.
        ivw.initSurvey("survey-1", true);
        ivw.initSurvey("survey-2", false);
        assertEquals(1, ShadowLog.getLogsForTag("QdsInappWrapper").size());
        assertEquals("survey survey-1 language de permission true", ShadowLog.getLogsForTag("QdsInappWrapper").get(0).msg);
    }
}
