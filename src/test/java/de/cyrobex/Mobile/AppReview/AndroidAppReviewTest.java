/*
 * Checks that AndroidAppReview.requestAndLaunch reaches its native finished method once both when
 * the flow succeeds and when its request throws. ShadowNatives turns finished into a counter in a
 * static field. requestAndWait advances the main looper in 100 ms steps until the counter moves or
 * 50 steps have passed, about five seconds of looper time. Before each request the manager is
 * written into the private m_manager field by reflection.
 */
package de.cyrobex.Mobile.AppReview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.android.play.core.tasks.Task;

import de.cyrobex.Mobile.ApeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"de.cyrobex.Mobile.AppReview"}, shadows = {AndroidAppReviewTest.ShadowNatives.class})
public class AndroidAppReviewTest
{
    // Static because the shadow method is static; each case sets it back to zero before its
    // request.
    static int finished;

    @Implements(value = AndroidAppReview.class, isInAndroidSdk = false)
    public static class ShadowNatives
    {
        @Implementation
        public static void finished() { finished++; }
    }

    private void requestAndWait(AndroidAppReview review)
    {
        review.requestAndLaunch();
        // Exits once finished has run, or after 50 idles of 100 ms each, whichever comes first.
        for ( int i = 0; i < 50 && finished == 0; i++ )
        {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    @Test
    public void finishedOnSuccessAndOnFailure()
    {
        Activity activity = Robolectric.buildActivity(ApeActivity.class).setup().get();

        finished = 0;
        AndroidAppReview review = new AndroidAppReview(activity);
        // The Play Core testing FakeReviewManager is written into m_manager, so requestReviewFlow
        // completes successfully without contacting the store.
        ReflectionHelpers.setField(review, "m_manager", new FakeReviewManager(activity));
        requestAndWait(review);
        assertEquals(1, finished);

        // A request that fails still ends in finished.
        finished = 0;
        review = new AndroidAppReview(activity);
        // This subclass throws straight from requestReviewFlow, before any Task exists. For the
        // count to reach 1, the exception must not escape requestAndLaunch.
        ReflectionHelpers.setField(review, "m_manager", new FakeReviewManager(activity) {
            @Override
            public Task<ReviewInfo> requestReviewFlow()
            {
                throw new IllegalStateException("no Play Store");
            }
        });
        requestAndWait(review);
        assertEquals(1, finished);
    }
}
