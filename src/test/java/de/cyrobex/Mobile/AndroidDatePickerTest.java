/*
 * Checks AndroidDatePicker's date and time dialogs and the results they report. The picker's
 * static callbacks dateSet, timeSet and rejected are replaced by ShadowNatives, which record each
 * call as a string in calls. Each string starts with the handle given to the picker. After acting
 * on a dialog, the tests idle the main looper before reading calls so that any posted callback has
 * run.
 */
package de.cyrobex.Mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.DatePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * instrumentedPackages lets Robolectric instrument the app package, so the shadow below can
 * replace AndroidDatePicker's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"de.cyrobex.Mobile"}, shadows = {AndroidDatePickerTest.ShadowNatives.class})
public class AndroidDatePickerTest
{
    // Static so the static shadow methods can reach it; setUp clears it before each test.
    static final List<String> calls = new ArrayList<>();

    // isInAndroidSdk is false because the shadowed class belongs to the app, not to the Android
    // SDK.
    @Implements(value = AndroidDatePicker.class, isInAndroidSdk = false)
    public static class ShadowNatives
    {
        @Implementation
        public static void dateSet(long handle, int year, int month, int day) { calls.add(handle + " date " + year + "-" + month + "-" + day); }
        @Implementation
        public static void timeSet(long handle, int hour, int minute) { calls.add(handle + " time " + hour + ":" + minute); }
        @Implementation
        public static void rejected(long handle) { calls.add(handle + " rejected"); }
    }

    private AndroidDatePicker picker;

    @Before
    public void setUp()
    {
        calls.clear();
        Activity activity = Robolectric.buildActivity(ApeActivity.class).setup().get();
        // Every recorded call starts with this handle, for example "5 date 2021-1-2".
        picker = new AndroidDatePicker(5, activity);
    }

    @Test
    public void chosenDateHasOneBasedMonthWithinBounds()
    {
        // Month 3 is shown as DatePicker month 2, because the dialog counts months from zero. The
        // last two arguments become the picker's min and max dates in milliseconds.
        picker.showDatePicker("Birthday", 2020, 3, 15, 1000L, 2000000000000L);
        DatePickerDialog dialog = (DatePickerDialog)ShadowDialog.getLatestDialog();
        DatePicker datePicker = dialog.getDatePicker();
        assertEquals(2, datePicker.getMonth());
        assertEquals(1000L, datePicker.getMinDate());
        assertEquals(2000000000000L, datePicker.getMaxDate());

        // Choosing month 0 (January) is reported as 1, so the callback receives months counted
        // from one.
        datePicker.updateDate(2021, 0, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5 date 2021-1-2", calls.get(0));
    }

    // Confirming the time dialog without changes reports the time it was opened with. Cancelling a
    // date dialog reports rejected. hideDatePicker closes the open dialog without any callback.
    @Test
    public void timeSetCancelAndHide()
    {
        picker.showTimePicker("", 13, 45, true);
        TimePickerDialog time = (TimePickerDialog)ShadowDialog.getLatestDialog();
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5 time 13:45", calls.get(0));

        calls.clear();
        picker.showDatePicker("", 2020, 1, 1, 0, 0);
        ShadowDialog.getLatestDialog().cancel();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5 rejected", calls.get(0));

        calls.clear();
        picker.showDatePicker("", 2020, 1, 1, 0, 0);
        DatePickerDialog shown = (DatePickerDialog)ShadowDialog.getLatestDialog();
        picker.hideDatePicker();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.isShowing());
        assertEquals(0, calls.size());
    }
}
