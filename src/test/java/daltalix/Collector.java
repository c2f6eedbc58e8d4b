/*
 * Gives each test a mock server and fresh library state. before installs a dispatcher that answers
 * config requests from configs and records every other request's JSON body as a batch, points the
 * library's server setting at the server, and resets static session state; after resets it again
 * and stops the server. Tests call settle to run queued work and pending sends, events to collect
 * what was sent, and config to build config bodies.
 */
package daltalix;

import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

/**
 * Test rule: a MockWebServer on loopback that serves configs (per session type, 404 when none is
 * set) and takes batches, with the library's setting pointed at it and its static state reset.
 */
public class Collector extends ExternalResource {
    public final MockWebServer server = new MockWebServer();
    /**
     * Written by tests and read on the server's thread, hence a concurrent map; a missing key
     * yields 404.
     */
    public final Map<String, String> configs = new ConcurrentHashMap<>();
    /**
     * Consumed one per batch in order; once empty, each batch is answered with {}.
     */
    public final BlockingQueue<MockResponse> replies = new LinkedBlockingQueue<>();
    public final BlockingQueue<JSONObject> batches = new LinkedBlockingQueue<>();

    @Override
    protected void before() throws Throwable {
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A path like /a/b/config splits into "", a, b, config, so index 2 picks the
                // config and index 3 tells a config request from a batch.
                String[] path = request.getPath().split("/");
                if (path[3].equals("config")) {
                    String config = configs.get(path[2]);
                    return config == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(config);
                }
                try {
                    batches.add(new JSONObject(request.getBody().readUtf8()));
                } catch (Exception e) {
                    // A body that is not a JSON object raises an AssertionError on the server
                    // thread.
                    throw new AssertionError(e);
                }
                MockResponse reply = replies.poll();
                return reply != null ? reply : new MockResponse().setBody("{}");
            }
        });
        server.start();
        // The setting is the server's base URL, ending in a slash.
        System.setProperty(ArchiveKeyProvider.SERVER_SETTING, server.url("/").toString());
        // Resetting here clears whatever an earlier test left behind.
        restart();
    }

    @Override
    protected void after() {
        // Quits the tracking thread before the server it may still send to goes away.
        restart();
        try {
            server.shutdown();
        } catch (Exception ignored) {
        }
    }

    /** Forgets the sessions and the tracking thread, as a new process would. */
    public void restart() {
        if (TrackingSession.trackingThread != null) {
            // Quitting the looper drops tasks still queued on the tracking thread.
            TrackingSession.trackingThread.quit();
        }
        TrackingSession.trackingThread = null;
        TrackingSession.application = null;
        // These values match a new process: no activity started and the session start still
        // pending.
        TrackingSession.pendingStart = true;
        TrackingSession.activityCount = 0;
        TrackingSession.startedActivities.clear();
        SZM.getInstance().session = null;
        OEWA.getInstance().session = null;
    }

    /** A config: the bundled default with the given fields changed. */
    public String config(SessionType type, String fields) throws Exception {
        // The bundled default is the base; each top-level key in fields replaces or adds one
        // entry, e.g. {"a":1} sets a to 1 and keeps every other key.
        JSONObject config = ArchiveKeyProvider.loadDefaultConfig(org.robolectric.RuntimeEnvironment.getApplication(), type).json;
        JSONObject changes = new JSONObject(fields);
        for (java.util.Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            config.put(key, changes.get(key));
        }
        return config.toString();
    }

    /** Waits until the tracking thread is idle and no send is under way. */
    public void settle() throws InterruptedException {
        // Idling may start a send and a finished send may queue more work, so both steps repeat,
        // for at most 20 rounds, until no session has a send thread.
        for (int round = 0; round < 20; round++) {
            if (TrackingSession.trackingThread != null && TrackingSession.trackingThread.getLooper() != null) {
                shadowOf(TrackingSession.trackingThread.getLooper()).idle();
            }
            Thread send = null;
            for (TrackingSession tracking : new TrackingSession[]{SZM.getInstance(), OEWA.getInstance()}) {
                if (tracking.session != null && tracking.session.dispatchThread != null) {
                    send = tracking.session.dispatchThread;
                }
            }
            if (send == null) {
                return;
            }
            // Waits up to ten seconds for the send thread to end.
            send.join(10000);
        }
    }

    /** The events of the next batches, until there are count of them. */
    public JSONArray events(int count) throws Exception {
        JSONArray events = new JSONArray();
        // Takes batches until the merged list holds at least count events, waiting up to ten
        // seconds for each batch.
        while (events.length() < count) {
            JSONObject batch = batches.poll(10, TimeUnit.SECONDS);
            if (batch == null) {
                // Reports how many events did arrive before the wait ran out.
                throw new AssertionError("got " + events.length() + " of " + count + " events");
            }
            events = EventMerger.merge(events, batch.getJSONArray("events"));
        }
        return events;
    }

    /** "category.action" of an event. */
    public static String kind(JSONArray events, int index) throws Exception {
        // E.g. category "view" and action "Appeared" give "view.Appeared".
        return events.getJSONObject(index).getString("category") + "." + events.getJSONObject(index).getString("action");
    }
}
