/*
 * Checks which AndroidMessageBox callback each dialog button leads to. The static callbacks are
 * replaced by ShadowNatives, which record "<handler> <callback>" in calls. The negative button
 * maps to rejected, positive to accepted, neutral to additional, and cancelling the dialog to
 * canceled. An empty or null label leaves its button hidden.
 */
package de.cyrobex.Mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"de.cyrobex.Mobile"}, shadows = {AndroidMessageBoxTest.ShadowNatives.class})
public class AndroidMessageBoxTest
{
    // Static so the static shadow methods can add to it; press clears it before each click.
    static final List<String> calls = new ArrayList<>();

    // Replaces AndroidMessageBox's callbacks; isInAndroidSdk is false because the class belongs to
    // the app.
    @Implements(value = AndroidMessageBox.class, isInAndroidSdk = false)
    public static class ShadowNatives
    {
        @Implementation
        public static void additional(long handler) { calls.add(handler + " additional"); }
        @Implementation
        public static void accepted(long handler) { calls.add(handler + " accepted"); }
        @Implementation
        public static void rejected(long handler) { calls.add(handler + " rejected"); }
        @Implementation
        public static void canceled(long handler) { calls.add(handler + " canceled"); }
    }

    // A new activity is set up for every dialog. The three labels map to the negative, positive
    // and neutral buttons, and 3 is the handler that shows up in every recorded call.
    private AlertDialog show(String reject, String accept, String addition)
    {
        Activity activity = Robolectric.buildActivity(ApeActivity.class).setup().get();
        new AndroidMessageBox(activity, 3).show("Title", "Text", reject, accept, addition, true);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // Fails unless the button is visible. It then clicks it, idles the main looper so the callback
    // runs, and returns the first recorded call.
    private String press(AlertDialog dialog, int which)
    {
        calls.clear();
        Button button = dialog.getButton(which);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return calls.get(0);
    }

    @Test
    public void eachButtonReachesItsCallbackAndCancelReachesCanceled()
    {
        assertEquals("3 rejected", press(show("No", "Yes", "Later"), DialogInterface.BUTTON_NEGATIVE));
        assertEquals("3 accepted", press(show("No", "Yes", "Later"), DialogInterface.BUTTON_POSITIVE));
        assertEquals("3 additional", press(show("No", "Yes", "Later"), DialogInterface.BUTTON_NEUTRAL));

        calls.clear();
        // With a null third label, cancelling the dialog itself must still produce exactly one
        // canceled call.
        show("No", "Yes", null).cancel();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[3 canceled]", calls.toString());
    }

    @Test
    public void emptyLabelShowsNoButton()
    {
        // The empty reject label and the null addition both leave their buttons GONE, while the
        // accept button keeps its label.
        AlertDialog dialog = show("", "Yes", null);
        assertNotNull(dialog);
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }
}
