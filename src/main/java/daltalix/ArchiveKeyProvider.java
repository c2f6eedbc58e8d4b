package daltalix;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A session type's config: a JSON object. The bundled default is the asset
 * daltalix/&lt;type&gt;.json; a fetched config is cached in the library's preferences.
 */
public final class ArchiveKeyProvider {
    /**
     * The setting that points the config's URLs at a server, e.g. -Ddaltalix.server=http://127.0.0.1:8080/
     */
    public static final String SERVER_SETTING = "daltalix.server";

    public final JSONObject json;

    public ArchiveKeyProvider(JSONObject json) {
        this.json = json;
    }

    public String getIdentifier() {
        return json.optString("identifier");
    }

    /**
     * "events" lists the enabled actions of each category.
     */
    public boolean isEventEnabled(String category, String action) {
        JSONObject events = json.optJSONObject("events");
        JSONArray actions = events == null ? null : events.optJSONArray(category);
        if (actions != null) {
            for (int i = 0; i < actions.length(); i++) {
                if (action.equals(actions.optString(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isOfflineLoggingEnabled() {
        return json.optBoolean("offlineLogging");
    }

    public int getMaxBulkEvents() {
        return json.optInt("maxBulkEvents", 1);
    }

    /**
     * Fields added to every event that is sent.
     */
    public JSONObject getAugmentation() {
        JSONObject augmentation = json.optJSONObject("augmentation");
        return augmentation == null ? new JSONObject() : augmentation;
    }

    public List<Integer> getTcfVendors() {
        List<Integer> vendors = new ArrayList<>();
        JSONArray array = json.optJSONArray("tcfVendors");
        for (int i = 0; array != null && i < array.length(); i++) {
            vendors.add(array.optInt(i));
        }
        return vendors;
    }

    public boolean isEventStorageEnabled() {
        return json.optBoolean("eventStorage");
    }

    public boolean isTcfAutoProcessingEnabled() {
        return json.optBoolean("tcfAutoProcessing");
    }

    /**
     * Marks archived events with the identifier of the config they were archived under.
     */
    public JSONObject getKey() {
        JSONObject key = new JSONObject();
        try {
            key.put("config", getIdentifier());
        } catch (JSONException e) {
            ConsoleLog.error(e.toString());
        }
        return key;
    }

    /**
     * How long a fetched config stays valid, in seconds.
     */
    public long getExpiry() {
        return json.optLong("expiry");
    }

    /**
     * The URL under the given key, resolved against the server setting: a path reaches the server
     * that the setting names, an absolute URL stays as it is. Null when neither gives a URL.
     */
    public HttpUrl getUrl(String key) {
        HttpUrl server = HttpUrl.parse(System.getProperty(SERVER_SETTING, ""));
        String url = json.optString(key);
        return server != null ? server.resolve(url) : HttpUrl.parse(url);
    }

    @Override
    public String toString() {
        return json.toString();
    }

    public static String assetName(SessionType sessionType) {
        return "daltalix/" + sessionType.value + ".json";
    }

    public static boolean hasDefaultConfig(Context context, SessionType sessionType) {
        try {
            context.getAssets().open(assetName(sessionType)).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static ArchiveKeyProvider loadDefaultConfig(Context context, SessionType sessionType) {
        try (BufferedSource asset = Okio.buffer(Okio.source(context.getAssets().open(assetName(sessionType))))) {
            return new ArchiveKeyProvider(new JSONObject(asset.readUtf8()));
        } catch (IOException | JSONException e) {
            throw new RuntimeException("The DaltaLix default config could not be read: " + e, e);
        }
    }

    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("daltalix", Context.MODE_PRIVATE);
    }

    /**
     * Null when no config is cached or the cached one can't be read.
     */
    public static ArchiveKeyProvider loadCachedConfig(Context context, SessionType sessionType) {
        String cached = preferences(context).getString("config_" + sessionType.value, null);
        try {
            return cached == null ? null : new ArchiveKeyProvider(new JSONObject(cached));
        } catch (JSONException e) {
            ConsoleLog.error(e + " when reading the cached config:" + e.getMessage());
            return null;
        }
    }

    public static void cacheConfig(Context context, SessionType sessionType, ArchiveKeyProvider config) {
        preferences(context).edit().putString("config_" + sessionType.value, config.toString()).commit();
    }

    public static void deleteCachedConfig(Context context, SessionType sessionType) {
        preferences(context).edit().remove("config_" + sessionType.value).commit();
    }
}
