package daltalix;

import org.json.JSONArray;

public final class EventMerger {

    /**
     * The events of first, then those of second, in a new array.
     */
    public static JSONArray merge(JSONArray first, JSONArray second) {
        JSONArray merged = new JSONArray();
        for (int i = 0; i < first.length(); i++) {
            merged.put(first.opt(i));
        }
        for (int i = 0; i < second.length(); i++) {
            merged.put(second.opt(i));
        }
        return merged;
    }
}
