/*
 * Tests AndroidStroeerConsent against a MockWebServer that serves the consent configuration as
 * JSON, while the NativeSide shadow records the ready, error, uiready and finished callbacks.
 * Before each test the configuration address property points at the server's /config/ path and
 * init is called with app; afterwards the property is cleared. Each test queues responses, creates
 * a consent object for handler 7 and calls collect, showPrivacyManager or clearConsent. It then
 * polls the main looper until the expected callbacks or log lines appear. Results are read from
 * the recorded calls, the server's request log and the Melsalix log tag.
 */
package de.cyrobex.Mobile.SimpleAdmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.melsalix.adIntegration.Configuration;
import com.melsalix.adIntegration.MelsalixConsent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"de.cyrobex.Mobile.SimpleAdmob"},
        shadows = {AndroidStroeerConsentTest.NativeSide.class})
public class AndroidStroeerConsentTest {

    /** The Qt side: receives the bridge's native calls. */
    @Implements(value = AndroidStroeerConsent.class, isInAndroidSdk = false)
    public static class NativeSide {
        /**
         * Static because the shadow methods are static, and emptied in pointConfigAtServer before
         * each test.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void ready(long handler, Object[] array) {
            calls.add("ready " + handler + " " + Arrays.toString(array));
        }

        @Implementation
        protected static void error(long handler, String errorCode) {
            calls.add("error " + handler + " " + errorCode);
        }

        @Implementation
        protected static void uiready(long handler, View consent) {
            calls.add("uiready " + handler + " " + (consent != null));
        }

        @Implementation
        protected static void finished(long handler, View consent) {
            calls.add("finished " + handler + " " + (consent != null));
        }
    }

    // As a JUnit rule the server is started before each test and shut down after it, so request
    // counts and queued responses never carry over.
    @Rule public final MockWebServer server = new MockWebServer();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void pointConfigAtServer() {
        NativeSide.calls.clear();
        // The configuration address is read from this system property. The first test shows the
        // app name being added to the /config/ prefix, giving the request path /config/app.
        System.setProperty(Configuration.CONFIG_URL_PROPERTY, server.url("/config/").toString());
        // Sets the app name used in the request path for every test.
        AndroidStroeerConsent.init("app");
    }

    @After
    public void clearSetting() {
        System.clearProperty(Configuration.CONFIG_URL_PROPERTY);
    }

    // Builds a configuration body with fixed ids; only consentActive differs between tests.
    private static String config(boolean active) {
        return "{\"sourcepointAccountId\": 12, \"propertyName\": \"app.test\", \"propertyId\": 34,"
                + " \"privacyManagerId\": \"56\", \"consentActive\": " + active + "}";
    }

    // The HTTP fetch finishes in real time, not looper time, so this polls up to 500 times with 10
    // ms real sleeps and idles the looper each round so posted callbacks run. It returns quietly
    // if the condition never holds, and the asserts that follow report the failure.
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean logged(String tag, String message) {
        // True if any log line under the tag contains the message as a substring.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(message));
    }

    @Test
    public void collectFetchesTheAppsConfigThenRunsConsentAndPrivacyManagerReusesIt() throws Exception {
        server.enqueue(new MockResponse().setBody(config(true)));
        // Even after this second init with "other", the request path asserted below is
        // /config/app.
        AndroidStroeerConsent.init("other");
        MelsalixConsent consent = AndroidStroeerConsent.create(7, activity);

        consent.collect();
        // Waits for the three expected callbacks: uiready, finished, then ready with an empty
        // array.
        idleUntil(() -> NativeSide.calls.size() == 3);
        assertEquals(List.of("uiready 7 true", "finished 7 true", "ready 7 []"), NativeSide.calls);
        assertEquals("/config/app", server.takeRequest().getPath());

        // Without any idling, showPrivacyManager is expected to add the same three callbacks at
        // once. The request count of one shows that it reuses the configuration fetched by
        // collect.
        consent.showPrivacyManager();
        assertEquals(6, NativeSide.calls.size());
        assertEquals("ready 7 []", NativeSide.calls.get(5));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void inactiveConsentRunsNothingAndIsLogged() throws Exception {
        server.enqueue(new MockResponse().setBody(config(false)));
        AndroidStroeerConsent.create(7, activity).collect();
        // With consentActive false, collect only logs the disabled state and sends no native
        // callback.
        idleUntil(() -> logged("Melsalix", "Consent is disable"));

        assertTrue(logged("Melsalix", "Consent is disable"));
        assertEquals(List.of(), NativeSide.calls);
    }

    @Test
    public void failedOrUnreadableOrUnsetConfigRunsNothingAndLogsTheError() throws Exception {
        // Two responses are queued in order: a 404 for the collect, and a body holding only
        // propertyName for the privacy manager call, each leading to its own log message.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setBody("{\"propertyName\": \"app.test\"}"));
        AndroidStroeerConsent.create(7, activity).collect();
        idleUntil(() -> logged("Melsalix", "No configuration at"));
        AndroidStroeerConsent.create(7, activity).showPrivacyManager();
        idleUntil(() -> logged("Melsalix", "can't be read"));
        // With the property cleared there is no address, and collect logs that without any
        // request. This call is not awaited, so its log line must already be written when collect
        // returns.
        System.clearProperty(Configuration.CONFIG_URL_PROPERTY);
        AndroidStroeerConsent.create(7, activity).collect();

        assertTrue(logged("Melsalix", "No configuration at"));
        assertTrue(logged("Melsalix", "can't be read"));
        assertTrue(logged("Melsalix", "No configuration address"));
        assertEquals(List.of(), NativeSide.calls);
    }

    @Test
    public void clearConsentNeedsNoConfigAndNullActivityGivesNull() {
        // clearConsent makes no request and sends no callback.
        AndroidStroeerConsent.create(7, activity).clearConsent();

        assertEquals(0, server.getRequestCount());
        assertEquals(List.of(), NativeSide.calls);
        // create returns null when given a null activity.
        assertNull(AndroidStroeerConsent.create(7, null));
    }
}
