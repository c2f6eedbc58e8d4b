/*
 * Checks that tests run under ApeApplication and that ApeActivity passes activity results, new
 * intents and permission results on to every ApeIntentHandler made for it. RecordingHandler logs
 * each callback as a string and keeps the last grant array, so one loop can check the order and
 * arguments for two handlers.
 */
package de.cyrobex.Mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApeActivityTest
{
    static class RecordingHandler extends ApeIntentHandler
    {
        /**
         * One entry per callback in arrival order, each formatted so it can be compared with a
         * single assertEquals.
         */
        final List<String> calls = new ArrayList<>();
        int[] grants;

        RecordingHandler(ApeActivity activity)
        {
            // The test never registers first or second in any other way, yet both receive the
            // calls, so building a handler is what ties it to the activity.
            super(activity);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            calls.add("result " + requestCode + " " + resultCode);
        }

        @Override
        public void onNewIntent(Intent intent)
        {
            calls.add("intent " + intent.getStringExtra("ape_identifier"));
        }

        @Override
        public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
        {
            // Only the first permission is logged, so the test sends one permission per request.
            calls.add("permissions " + requestCode + " " + permissions[0]);
            grants = grantResults;
        }
    }

    @Test
    public void launcherStartsUnderApeApplicationAndForwardsToHandlers()
    {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApeApplication);

        ActivityController<ApeActivity> controller = Robolectric.buildActivity(ApeActivity.class).setup();
        ApeActivity activity = controller.get();
        RecordingHandler first = new RecordingHandler(activity);
        RecordingHandler second = new RecordingHandler(activity);

        // Request code 4 goes out here and result code 7 comes back through the shadow below, so
        // each handler should log "result 4 7".
        activity.startActivityForResult(new Intent("pick"), 4);
        org.robolectric.Shadows.shadowOf(activity).receiveResult(new Intent("pick"), 7, null);
        // The intent goes through the controller so that the activity's onNewIntent runs. The
        // ape_identifier extra is what the handler logs.
        controller.newIntent(new Intent().putExtra("ape_identifier", "n1"));
        activity.onRequestPermissionsResult(9, new String[]{"android.permission.CAMERA"}, new int[]{0});

        for ( RecordingHandler handler : new RecordingHandler[]{first, second} )
        {
            // Exactly three entries per handler show that no callback was dropped or delivered
            // twice. Their order matches the order of the calls above.
            assertEquals(3, handler.calls.size());
            assertEquals("result 4 7", handler.calls.get(0));
            assertEquals("intent n1", handler.calls.get(1));
            assertEquals("permissions 9 android.permission.CAMERA", handler.calls.get(2));
            assertArrayEquals(new int[]{0}, handler.grants);
        }
        // m_activity is read directly to confirm that the base class keeps the activity given to
        // its constructor.
        assertSame(activity, first.m_activity);
    }
}
