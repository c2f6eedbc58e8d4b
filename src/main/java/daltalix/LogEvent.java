package daltalix;

import org.json.JSONObject;

/**
 * An event as it is stored and sent: a JSON record made by EventFactory.
 */
public final class LogEvent {
    public final JSONObject json;

    public LogEvent(JSONObject json) {
        this.json = json;
    }

    public String getCategory() {
        return json.optString("category");
    }

    public String getAction() {
        return json.optString("action");
    }

    public JSONObject toJson() {
        return json;
    }
}
