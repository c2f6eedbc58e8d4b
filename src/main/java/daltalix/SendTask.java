package daltalix;

import android.content.Context;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts one batch to the collector ("collectorUrl" of the config) on its own thread. The batch
 * carries the session's identifiers, the count of events that could not be sent, and the events.
 * On success the session finishes the dispatch, and a reset code in the answer ({"code": "C2"})
 * goes to the session; on failure the batch goes back to the session for the next dispatch.
 */
public final class SendTask implements Runnable {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public final Context context;
    public final JSONArray events;
    public final SessionType sessionType;
    public final boolean cleanupKeepAlive;

    public SendTask(Context context, JSONArray events, SessionType sessionType, boolean cleanupKeepAlive) {
        this.context = context;
        this.events = events;
        this.sessionType = sessionType;
        this.cleanupKeepAlive = cleanupKeepAlive;
    }

    @Override
    public void run() {
        SessionManager session = TrackingSession.sessionFor(sessionType).session;
        EventCounter counter = EventCounter.getInstance(context, sessionType);
        long dropped = counter.get();
        String answer = null;
        try {
            HttpUrl url = SessionManager.getConfig(session).getUrl("collectorUrl");
            if (url == null) {
                throw new IOException("no collector URL; set " + ArchiveKeyProvider.SERVER_SETTING + " to reach a server");
            }
            JSONObject batch = new JSONObject()
                    .put("offerIdentifier", session.getClientId())
                    .putOpt("hybridIdentifier", session.getHybridIdentifier())
                    .putOpt("customerData", session.getUserId())
                    .putOpt("privacySetting", session.getPrivacySettings() == null ? null : session.getPrivacySettings().value)
                    .put("libraryVersion", TrackingSession.getVersion())
                    .put("dropped", dropped)
                    .put("events", events);
            TraceLog.trace("Sending batch to " + url + "\n" + batch);
            try (Response response = NetworkUtil.client.newCall(new Request.Builder().url(url).post(RequestBody.create(JSON, batch.toString())).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                answer = response.body().string();
            }
        } catch (IOException | JSONException e) {
            ConsoleLog.error(String.format("<%s> Sending %d events failed: %s", sessionType.value, events.length(), e));
            session.reenqueueEventsThenDispatch(events, false);
            return;
        } finally {
            if (cleanupKeepAlive) {
                NetworkUtil.client.connectionPool().evictAll();
            }
        }

        ConsoleLog.info(String.format("<%s> Sent %d events.", sessionType.value, events.length()));
        // The dropped count went out with the batch; what was counted meanwhile stays.
        counter.increment(-dropped);
        session.finishDispatch();
        try {
            String code = answer.isEmpty() ? "" : new JSONObject(answer).optString("code");
            for (ResetReason reason : ResetReason.values()) {
                if (reason.name().equals(code)) {
                    session.onResetConfig(reason);
                }
            }
        } catch (JSONException e) {
            ConsoleLog.warning(String.format("<%s> Unreadable answer from the collector: %s", sessionType.value, e));
        }
    }
}
