/*
 * Exercises AndroidGoogleAdmobBanner, whose native callbacks size, loaded, error and bitmap are
 * recorded as strings by the NativeSide shadow and cleared before each test. A test builds a
 * banner from an activity, an ad unit, a flat array of width and height pairs and a handler
 * number, and then calls load, reload, unload or requestBitmap. It idles the main looper so that
 * posted UI work runs before the recorded calls are compared. The cases cover when load and reload
 * are refused, the names given to failure codes, bitmap copies of a laid-out view, the choice of
 * largest size and the shared request builder.
 */
package de.cyrobex.Mobile.SimpleAdmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.melsalix.adIntegration.Melsalix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"de.cyrobex.Mobile.SimpleAdmob"},
        shadows = {AndroidGoogleAdmobBannerTest.NativeSide.class})
public class AndroidGoogleAdmobBannerTest {

    /** The Qt side: receives the bridge's native calls. */
    @Implements(value = AndroidGoogleAdmobBanner.class, isInAndroidSdk = false)
    public static class NativeSide {
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void bitmap(long handler, Bitmap bitmap) {
            calls.add("bitmap " + handler + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
        }

        @Implementation
        protected static void error(long handler, String errorCode) {
            calls.add("error " + handler + " " + errorCode);
        }

        @Implementation
        protected static void loaded(long handler) {
            calls.add("loaded " + handler);
        }

        @Implementation
        protected static void size(long handler, int widthPx, int heightPx, int width, int height) {
            calls.add("size " + handler + " " + widthPx + " " + heightPx + " " + width + " " + height);
        }
    }

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // One empty request is reused for every load, since the tests look only at the bridge's
    // callbacks.
    private final PublisherAdRequest request = new PublisherAdRequest.Builder().build();

    @Before
    public void clearCalls() {
        NativeSide.calls.clear();
    }

    // Runs everything already posted to the main looper, including work posted from other threads.
    // Only after this do the recorded callbacks from posted UI work appear.
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadSendsSizeThenLoadedAndUnloadAllowsTheNextLoad() {
        // Sizes are flat pairs, here 320x50 and 300x250, and the handler number 5 leads every
        // recorded call.
        AndroidGoogleAdmobBanner banner = new AndroidGoogleAdmobBanner(activity, "/1/unit", new int[]{320, 50, 300, 250}, 5);

        PublisherAdView view = banner.load(request);
        idle();
        // size carries the pixel width and height, then the plain width and height. Both pairs
        // read 320 50 at the default test density.
        assertEquals(List.of("size 5 320 50 320 50", "loaded 5"), NativeSide.calls);
        // A second load while a banner is loaded returns null instead of a new view.
        assertNull(banner.load(request));

        // After unload a new load succeeds with a different view, and its own size and loaded
        // bring the total to four.
        banner.unload();
        PublisherAdView next = banner.load(request);
        assertNotNull(next);
        assertNotSame(view, next);
        idle();
        assertEquals(4, NativeSide.calls.size());
    }

    @Test
    public void loadIsRefusedWithoutUnitOrWhileLoading() {
        // A null or empty unit, or a null size array, makes load return null.
        assertNull(new AndroidGoogleAdmobBanner(activity, null, new int[]{320, 50}, 5).load(request));
        assertNull(new AndroidGoogleAdmobBanner(activity, "", new int[]{320, 50}, 5).load(request));
        assertNull(new AndroidGoogleAdmobBanner(activity, "/1/unit", null, 5).load(request));
        AndroidGoogleAdmobBanner loading = new AndroidGoogleAdmobBanner(activity, "/1/unit", new int[]{320, 50}, 5);
        // Setting m_occupied directly puts the banner into its busy state, in which load refuses
        // too.
        loading.m_occupied = true;
        assertNull(loading.load(request));
        idle();
        // Idling first makes sure that none of the refused loads posted a callback.
        assertEquals(List.of(), NativeSide.calls);
    }

    @Test
    public void reloadNeedsALoadedBannerAndLoadsAgain() throws Exception {
        AndroidGoogleAdmobBanner banner = new AndroidGoogleAdmobBanner(activity, "/1/unit", new int[]{300, 250}, 5);
        // reload returns false before any load.
        assertFalse(banner.reload(request));

        banner.load(request);
        // A reload after a load is accepted, and after idling it yields a second size and loaded
        // pair.
        assertTrue(banner.reload(request));
        idle();
        assertEquals(List.of("size 5 300 250 300 250", "loaded 5", "size 5 300 250 300 250", "loaded 5"),
                NativeSide.calls);

        // the Qt thread queues an unload, then a reload, before the UI thread runs either
        boolean[] reloaded = new boolean[1];
        // unload and reload are both called off the UI thread, and the thread is joined before the
        // looper runs, so both are still queued when idle runs them. reload must report true, and
        // the recorded calls must stay at four.
        Thread qt = new Thread(() -> {
            banner.unload();
            reloaded[0] = banner.reload(request);
        });
        qt.start();
        qt.join();
        idle();
        assertTrue(reloaded[0]);
        assertEquals(4, NativeSide.calls.size());
    }

    @Test
    public void adFailuresReachErrorByName() {
        // The listener is taken from the view that load returns and is called directly, so no ad
        // server is involved.
        AdListener listener = new AndroidGoogleAdmobBanner(activity, "/1/unit", new int[]{320, 50}, 8)
                .load(request).getAdListener();
        // Codes 0 to 3 map to the four names asserted below, and any other code, such as 42, is
        // reported as UNKNOWN.
        for (int code : new int[]{0, 1, 2, 3, 42}) {
            listener.onAdFailedToLoad(code);
        }
        assertEquals(List.of("error 8 INTERNAL_ERROR", "error 8 INVALID_REQUEST", "error 8 NETWORK_ERROR",
                "error 8 NO_FILL", "error 8 UNKNOWN"), NativeSide.calls);
    }

    @Test
    public void requestBitmapCopiesTheLaidOutBanner() {
        AndroidGoogleAdmobBanner banner = new AndroidGoogleAdmobBanner(activity, "/1/unit", new int[]{320, 50}, 5);
        // Before load there is no view, and after load but before layout the view has no size, so
        // neither of these first two calls may report. Only the third call, after setContentView
        // at 320 by 50 and an idle, adds "bitmap 5 320x50".
        banner.requestBitmap();
        PublisherAdView view = banner.load(request);
        idle();
        banner.requestBitmap();
        activity.setContentView(view, new ViewGroup.LayoutParams(320, 50));
        idle();
        banner.requestBitmap();
        idle();
        assertEquals(List.of("size 5 320 50 320 50", "loaded 5", "bitmap 5 320x50"), NativeSide.calls);
    }

    @Test
    public void largestSizeMustBeWiderAndTaller() {
        // A later pair replaces the current one only if it is both wider and taller. So 300x250
        // loses to 320x50, while 728x90 wins. An empty array gives a zero size, and null gives
        // null.
        AdSize size = AndroidGoogleAdmobBanner.getLargestSize(new int[]{320, 50, 300, 250});
        assertEquals(320, size.getWidth());
        assertEquals(50, size.getHeight());
        assertEquals(728, AndroidGoogleAdmobBanner.getLargestSize(new int[]{320, 50, 728, 90}).getWidth());
        assertEquals(0, AndroidGoogleAdmobBanner.getLargestSize(new int[0]).getWidth());
        assertNull(AndroidGoogleAdmobBanner.getLargestSize(null));
    }

    @Test
    public void sharedRequestBuilderCarriesTargetingAndInDebugTheTestDevice() {
        // debug is on only while the builder is made and is set back to false right after build.
        Melsalix.getInstance().debug = true;
        PublisherAdRequest.Builder builder = Melsalix.getInstance().getPublisherAdRequestBuilder();
        AndroidGoogleAdmobBanner.addCustomTargeting(builder, "section", new ArrayList<>(List.of("news", "sport")));
        // A null value list adds no key, as the containsKey check below shows.
        AndroidGoogleAdmobBanner.addCustomTargeting(builder, "none", null);
        PublisherAdRequest adRequest = builder.build();
        Melsalix.getInstance().debug = false;

        assertEquals(List.of("news", "sport"), adRequest.getCustomTargeting().getStringArrayList("section"));
        assertFalse(adRequest.getCustomTargeting().containsKey("none"));
        // With debug on, the shared builder is expected to list YOUR_TEST_DEVICE_ID among the test
        // devices.
        assertTrue(adRequest.getTestDevices().contains("YOUR_TEST_DEVICE_ID"));
        // load accepts a request from the shared builder just as it accepts the plain one.
        assertNotNull(new AndroidGoogleAdmobBanner(activity, "/1/unit", new int[]{320, 50}, 5).load(adRequest));
    }
}
