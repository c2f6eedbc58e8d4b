/*
 * Runs the app under Robolectric and stands in for its native side, printing what reaches it.
 * NativeSide shadows the two AndroidMessageBox callbacks so that each call prints its handler
 * instead of reaching native code. run builds ApeActivity through its full lifecycle, prints the
 * version info, shows a message box and clicks its positive button, and then shows a toast and
 * reads it back. The dialog is fetched from ShadowAlertDialog right after show, so it is the box
 * just shown.
 */
package de.cyrobex.Mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test: does the Qt side's part. It starts the app as Android would, calls a few bridges and
 * prints what the native side receives. Run with: mvn -B test -Dtest=AppExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"de.cyrobex.Mobile"}, shadows = {AppExample.NativeSide.class})
public class AppExample
{
    // isInAndroidSdk = false lets Robolectric shadow a class of the app itself; this needs the
    // instrumentedPackages entry in the Config above.
    @Implements(value = AndroidMessageBox.class, isInAndroidSdk = false)
    public static class NativeSide
    {
        @Implementation
        public static void accepted(long handler) { System.out.println("native side: AndroidMessageBox.accepted(" + handler + ")"); }
        @Implementation
        public static void rejected(long handler) { System.out.println("native side: AndroidMessageBox.rejected(" + handler + ")"); }
    }

    @Test
    public void run()
    {
        // setup() takes the activity through create, start and resume, as Android would on launch.
        ApeActivity activity = Robolectric.buildActivity(ApeActivity.class).setup().get();
        System.out.println("started " + activity.getClass().getSimpleName() + " under " + RuntimeEnvironment.getApplication().getClass().getSimpleName());
        System.out.println("appVersion: " + AndroidPlatformManager.appVersion(activity) + ", buildNumber: " + AndroidPlatformManager.buildNumber(activity));

        new AndroidMessageBox(activity, 42).show("Update", "Download the new data?", "Later", "Download", null, true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("user clicks: " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // The same positive button whose label was printed is the one clicked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click queued on it before the test goes on.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        AndroidPlatformManager.toast(activity, "Data downloaded", false);
        // Reads back the text of the most recent toast, which is the one just shown.
        System.out.println("toast shown: " + ShadowToast.getTextOfLatestToast());
    }
}
