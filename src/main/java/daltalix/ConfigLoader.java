package daltalix;

import android.content.Context;

import java.io.IOException;
import java.util.Date;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a session type's config: the cached copy, or the bundled default when none is cached. Once
 * the expiry date has passed (it has, before the first fetch), the config is fetched again from
 * its "configUrl" and cached; when that fails the config at hand is used.
 */
public final class ConfigLoader {

    /**
     * Seeds the cache with the bundled default, when nothing is cached yet.
     */
    public static void initialize(Context context, SessionType sessionType) {
        if (ArchiveKeyProvider.loadCachedConfig(context, sessionType) == null) {
            ArchiveKeyProvider.cacheConfig(context, sessionType, ArchiveKeyProvider.loadDefaultConfig(context, sessionType));
        }
    }

    public static ArchiveKeyProvider load(Context context, SessionType sessionType) {
        ArchiveKeyProvider config = ArchiveKeyProvider.loadCachedConfig(context, sessionType);
        if (config == null) {
            config = ArchiveKeyProvider.loadDefaultConfig(context, sessionType);
        }
        if (!ConfigExpiry.isExpired(context, sessionType)) {
            return config;
        }

        ArchiveKeyProvider fetched = fetch(config.getUrl("configUrl"), sessionType);
        if (fetched == null) {
            return config;
        }
        ArchiveKeyProvider.cacheConfig(context, sessionType, fetched);
        ConfigExpiry.setExpirationDate(context, sessionType, new Date(System.currentTimeMillis() + fetched.getExpiry() * 1000L));
        return fetched;
    }

    /**
     * Null when there is no URL, the server fails or the answer is no JSON object.
     */
    public static ArchiveKeyProvider fetch(HttpUrl url, SessionType sessionType) {
        if (url == null) {
            ConsoleLog.warning(String.format("<%s> No config URL; set %s to reach a server.", sessionType.value, ArchiveKeyProvider.SERVER_SETTING));
            return null;
        }
        try (Response response = NetworkUtil.client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                ConsoleLog.warning(String.format("<%s> Config fetch from %s failed: HTTP %d", sessionType.value, url, response.code()));
                return null;
            }
            return new ArchiveKeyProvider(new JSONObject(response.body().string()));
        } catch (IOException | JSONException e) {
            ConsoleLog.warning(String.format("<%s> Config fetch from %s failed: %s", sessionType.value, url, e));
            return null;
        }
    }

    /**
     * The expiry date of a session type's cached config, kept in the library's preferences.
     */
    public static final class ConfigExpiry {

        public static boolean isExpired(Context context, SessionType sessionType) {
            return ArchiveKeyProvider.preferences(context).getLong("expiry_" + sessionType.value, 0L) <= System.currentTimeMillis();
        }

        public static void setExpirationDate(Context context, SessionType sessionType, Date date) {
            ArchiveKeyProvider.preferences(context).edit().putLong("expiry_" + sessionType.value, date.getTime()).commit();
        }

        /**
         * Lets the config expire now, so that the next load fetches it again.
         */
        public static Date resetExpirationDate(Context context, SessionType sessionType) {
            Date now = new Date();
            setExpirationDate(context, sessionType, now);
            return now;
        }
    }
}
