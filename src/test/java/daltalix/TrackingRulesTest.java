/*
 * Checks the tracking library's rules end to end through the Collector rule: tests put remote
 * configs into collector.configs before a session starts, queue server replies in
 * collector.replies, and read what was posted from collector.batches or collector.events. The
 * helpers start, log and send each act on a session and then call collector.settle(). Tests that
 * call a session, the lifecycle or the main looper directly also call settle before asserting.
 * Sessions are the SZM and OEWA singletons, so each test begins with start and builds on that
 * session.
 */
package daltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.RandomAccessFile;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import prefs.PreferencesProvider;

@RunWith(RobolectricTestRunner.class)
public class TrackingRulesTest {
    /**
     * Shared by every test and helper: it holds the configs served to sessions, the queued replies
     * and the captured batches.
     */
    @Rule
    public Collector collector = new Collector();

    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates the session with client id "offer" and PrivacyLevel.LIN. It returns the same session
     * so a call can be nested, as in log(start(...), 2).
     */
    TrackingSession start(TrackingSession tracking) throws Exception {
        tracking.createSession(app, "offer", false, PrivacyLevel.LIN);
        collector.settle();
        return tracking;
    }

    /**
     * Numbering restarts at "p0" on every call, so two calls of log(s, 1) both log a view event
     * with parameter "p0".
     */
    void log(TrackingSession tracking, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            tracking.logEvent(new IOLViewEvent(IOLViewEvent.IOLViewEventType.Appeared, "p" + i, null));
        }
        collector.settle();
    }

    void send(TrackingSession tracking) throws Exception {
        tracking.sendLoggedEvents();
        collector.settle();
    }

    /** Writes TCF preferences and lets the debounced consent update run. */
    void writeTcf(SharedPreferences.Editor edit) throws Exception {
        edit.commit();
        // Idling the main looper for a second runs delayed work posted by the preference change
        // before settle is called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        collector.settle();
    }

    /**
     * The 300-character id is stored cut to its first 255 characters. Validator in LENGTH mode
     * returns a 255-character value unchanged, so 255 is the largest length that is kept whole.
     */
    @Test
    public void identifiersLongerThan255AreCut() throws Exception {
        String id = "a".repeat(300);
        SZM.getInstance().createSession(app, id, false, PrivacyLevel.LIN);
        assertEquals(id.substring(0, 255), SZM.getInstance().session.getClientId());
        assertEquals(id.substring(0, 255), Validator.validate(id.substring(0, 255), Validator.ValidationMode.LENGTH, null));
    }

    /**
     * With maxBulkEvents 3, two events produce no batch and the third sends all three at once. The
     * fourth event waits in the queue until sendLoggedEvents forces it out. Its parameter is "p0"
     * because log restarts its numbering.
     */
    @Test
    public void unforcedDispatchWaitsForMaxBulkEventsAForcedOneSendsAtOnce() throws Exception {
        collector.configs.put("SZM", collector.config(SessionType.SZM, "{'identifier': 'bulk-3', 'maxBulkEvents': 3}"));
        TrackingSession szm = start(SZM.getInstance());
        assertEquals("bulk-3", szm.session.config.getIdentifier());
        log(szm, 2);
        assertTrue(collector.batches.isEmpty());
        log(szm, 1);
        assertEquals(3, collector.events(3).length());
        log(szm, 1);
        send(szm);
        assertEquals("p0", collector.events(1).getJSONObject(0).getString("parameter"));
    }

    /**
     * Only SZM's config turns on offlineLogging. While there is no network, SZM keeps its two
     * events, while OEWA counts its two as dropped in EventCounter. Once back online, SZM sends
     * the two it kept. OEWA's next batch carries only the new event, reports "dropped": 2 and
     * resets the counter to 0.
     */
    @Test
    public void offlineLoggingKeepsEventsAndOfflineDropsAreCounted() throws Exception {
        collector.configs.put("SZM", collector.config(SessionType.SZM, "{'offlineLogging': true}"));
        TrackingSession szm = start(SZM.getInstance());
        TrackingSession oewa = start(OEWA.getInstance());
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        // Kept so the connection can be restored later; setting null makes the device look
        // offline.
        NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        log(szm, 2);
        log(oewa, 2);
        send(szm);
        send(oewa);
        assertTrue(collector.batches.isEmpty());
        assertEquals(2, EventCounter.getInstance(app, SessionType.OEWA).get());

        shadowOf(manager).setActiveNetworkInfo(online);
        send(szm);
        assertEquals(2, collector.events(2).length());
        log(oewa, 1);
        send(oewa);
        JSONObject batch = collector.batches.poll();
        assertEquals(1, batch.getJSONArray("events").length());
        assertEquals(2, batch.getLong("dropped"));
        assertEquals(0, EventCounter.getInstance(app, SessionType.OEWA).get());
    }

    /**
     * Events logged before collector.restart() are archived and reach the server once the new
     * session enters the foreground, still in order (p1 second). In the EventStore, writing "1" to
     * the checksum file makes loadEvents return nothing and delete the events file. Growing a
     * valid file to 2 * 1024 * 1024 = 2097152 bytes has the same effect.
     */
    @Test
    public void archivedEventsSurviveARestartABadCrcOrTwoMegabytesDiscardThem() throws Exception {
        log(start(SZM.getInstance()), 2);
        collector.restart();
        TrackingSession szm = start(SZM.getInstance());
        szm.session.onEnterForeground();
        collector.settle();
        JSONArray events = collector.events(2);
        assertEquals("p1", events.getJSONObject(1).getString("parameter"));

        // A second store on the same app context reads and writes the same eventsFile the sessions
        // use.
        EventStore store = new EventStore(app);
        store.saveEvents(events, null);
        ArchiveFiles.writeText(ArchiveFiles.crcFile(store.eventsFile), "1");
        assertEquals(0, store.loadEvents(SessionType.SZM).length());
        assertFalse(store.eventsFile.exists());

        store.saveEvents(events, null);
        assertEquals(2, store.loadEvents(SessionType.SZM).length());
        try (RandomAccessFile file = new RandomAccessFile(store.eventsFile, "rw")) {
            file.setLength(2 * 1024 * 1024);
        }
        assertEquals(0, store.loadEvents(SessionType.SZM).length());
        assertFalse(store.eventsFile.exists());
    }

    /**
     * A sending batch saved before any session exists is taken back when the session starts, so
     * hasSending is false right away, and the next send delivers it as view.appeared.
     */
    @Test
    public void aSendingBatchLeftByADyingSendIsReenqueuedAtTheNextStart() throws Exception {
        EventStore store = new EventStore(app);
        store.saveSending(new JSONArray("[{'category': 'view', 'action': 'appeared'}]"), null);
        TrackingSession szm = start(SZM.getInstance());
        assertFalse(store.hasSending());
        send(szm);
        assertEquals("view.appeared", Collector.kind(collector.events(1), 0));
    }

    /**
     * The batch is saved after the session has started, so only terminate can be what clears it.
     */
    @Test
    public void terminatingDiscardsTheBatchBeingSent() throws Exception {
        TrackingSession szm = start(SZM.getInstance());
        EventStore store = new EventStore(app);
        store.saveSending(new JSONArray("[{'category': 'view', 'action': 'appeared'}]"), null);
        szm.terminate();
        collector.settle();
        assertFalse(store.hasSending());
    }

    /**
     * After a 500 reply, the batch of two was posted once and is still in the store. The next send
     * posts the same two events again, p1 second.
     */
    @Test
    public void aFailedSendKeepsTheBatchForTheNextOne() throws Exception {
        TrackingSession szm = start(SZM.getInstance());
        collector.replies.add(new MockResponse().setResponseCode(500));
        log(szm, 2);
        send(szm);
        assertEquals(2, collector.events(2).length());
        assertEquals(2, new EventStore(app).loadEvents(SessionType.SZM).length());
        send(szm);
        assertEquals("p1", collector.events(2).getJSONObject(1).getString("parameter"));
    }

    @Test
    public void tcfAutoProcessingBuildsTheConsentAndTheFilterDropsEventsWhoseConsentFails() throws Exception {
        // Committed before the session starts, so the first session already sees this consent
        // data. The config turns on auto processing for vendors 1 and 3.
        SharedPreferences preferences = PreferencesProvider.getSharedPreferences(app);
        preferences.edit().putString("IABTCF_TCString", "tc").putInt("IABTCF_PolicyVersion", 4)
                .putString("IABTCF_VendorConsents", "101").putString("IABTCF_PurposeConsents", "1101")
                .putString("IABTCF_SpecialFeaturesOptIns", "1").commit();
        collector.configs.put("SZM", collector.config(SessionType.SZM, "{'tcfAutoProcessing': true, 'tcfVendors': [1, 3]}"));
        TrackingSession szm = start(SZM.getInstance());
        log(szm, 1);
        send(szm);
        JSONObject event = collector.events(1).getJSONObject(0);
        assertEquals("01040b040b", event.getString("consent"));
        assertEquals("SUCCESS", event.getString("processingStatus"));

        // vendor 3 withdraws; the change is taken up a second later
        writeTcf(preferences.edit().putString("IABTCF_VendorConsents", "100"));
        assertEquals("01040b0400", szm.session.tcfConsentString);
        log(szm, 1);
        send(szm);
        // The event logged after the withdrawal is filtered out. Nothing is posted, and the SZM
        // counter shows one dropped event.
        assertTrue(collector.batches.isEmpty());
        assertEquals(1, EventCounter.getInstance(app, SessionType.SZM).get());

        // a wrongly typed TC string counts as missing; a malformed policy version marks the
        // status until valid data comes
        writeTcf(preferences.edit().putInt("IABTCF_TCString", 1));
        // The consent string from before is left unchanged while the TC string has the wrong type.
        assertEquals("01040b0400", szm.session.tcfConsentString);
        writeTcf(preferences.edit().putString("IABTCF_TCString", "tc").putString("IABTCF_PolicyVersion", "4"));
        assertEquals(ProcessingStatus.INVALID_PRECONDITION_DATA, szm.session.processingStatus);
        writeTcf(preferences.edit().putInt("IABTCF_PolicyVersion", 4));
        assertEquals(ProcessingStatus.SUCCESS, szm.session.processingStatus);
        assertEquals("01040b0400", szm.session.tcfConsentString);
    }

    /**
     * A reply with code C2 switches the session to the built-in "SZM-default" config and clears
     * the cached config. A later C3 reply makes it fetch the remote config again, which by then is
     * "remote-2".
     */
    @Test
    public void resetReasonC2FallsBackToTheDefaultConfigAndC3LoadsItAgain() throws Exception {
        collector.configs.put("SZM", collector.config(SessionType.SZM, "{'identifier': 'remote-1'}"));
        TrackingSession szm = start(SZM.getInstance());
        assertEquals("remote-1", szm.session.config.getIdentifier());

        collector.replies.add(new MockResponse().setBody("{'code': 'C2'}"));
        log(szm, 1);
        send(szm);
        assertEquals("SZM-default", szm.session.config.getIdentifier());
        assertNull(ArchiveKeyProvider.loadCachedConfig(app, SessionType.SZM));

        collector.configs.put("SZM", collector.config(SessionType.SZM, "{'identifier': 'remote-2'}"));
        collector.replies.add(new MockResponse().setBody("{'code': 'C3'}"));
        log(szm, 1);
        send(szm);
        assertEquals("remote-2", szm.session.config.getIdentifier());
    }

    @Test
    public void backgroundAndForegroundThroughTheLifecycleSendTheSessionEvents() throws Exception {
        // The activity is created before the session starts, and its start and stop then drive the
        // session: session.start, then enterForeground, then enterBackground, in one batch of
        // three.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        start(SZM.getInstance());
        controller.start();
        collector.settle();
        controller.stop();
        collector.settle();
        JSONArray events = collector.events(3);
        assertEquals("session.start", Collector.kind(events, 0));
        assertEquals("session.enterForeground", Collector.kind(events, 1));
        assertEquals("session.enterBackground", Collector.kind(events, 2));

        // back in the foreground, the dispatcher sends what was logged a minute later
        controller.start();
        collector.settle();
        // Waiting one Dispatcher.DISPATCH_INTERVAL_MS on the main looper is what makes the
        // dispatcher send the event logged on the return to the foreground.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Dispatcher.DISPATCH_INTERVAL_MS));
        collector.settle();
        assertEquals("session.enterForeground", Collector.kind(collector.events(1), 0));
    }
}
