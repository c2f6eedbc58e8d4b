package daltalix;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ArrayAugmenter {

    /**
     * Copies of the events with every field of fields added. The given events stay as they are; an
     * entry that is not a JSON object is left out.
     */
    public static JSONArray augment(JSONArray events, JSONObject fields) {
        JSONArray augmented = new JSONArray();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            if (event == null) {
                continue;
            }
            try {
                JSONObject copy = new JSONObject(event.toString());
                for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    copy.put(key, fields.get(key));
                }
                augmented.put(copy);
            } catch (JSONException e) {
                ConsoleLog.warning(e + " when augmenting events:" + e.getMessage());
            }
        }
        return augmented;
    }
}
