/*
 * Builds the JSON record of an event at the moment it is logged and wraps it in a LogEvent.
 */
package daltalix;

import android.content.Context;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventFactory {

    /**
     * The record of an event logged now. A null consent string or status leaves its field out.
     */
    public static LogEvent create(Context context, Event event, String consent, ProcessingStatus status) {
        JSONObject json = new JSONObject();
        try {
            json.put("category", event.category);
            json.put("action", event.name);
            // putOpt skips null values, so a null parameter or comment leaves its key out rather
            // than storing null.
            json.putOpt("parameter", event.parameter);
            json.putOpt("comment", event.comment);
            // The timestamp is taken here, when the record is created, with the device's zone
            // offset.
            json.put("timestamp", DateFormatter.format(new Date()));
            json.putOpt("consent", consent);
            json.putOpt("processingStatus", status == null ? null : status.name());
        } catch (JSONException e) {
            ConsoleLog.error(e + " when creating event:" + e.getMessage());
        }
        return new LogEvent(json);
    }
}
