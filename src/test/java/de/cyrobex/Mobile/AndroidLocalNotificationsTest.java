/*
 * Checks that AndroidLocalNotifications schedules one RTC_WAKEUP alarm per notification id. Firing
 * the alarm posts the notification, and tapping it brings ApeActivity a new intent. That intent
 * carries the identifier and JSON given to schedule, which reach the ApeIntentHandler built on the
 * activity.
 */
package de.cyrobex.Mobile;

import static org.junit.Assert.assertEquals;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidLocalNotificationsTest
{
    @Test
    public void scheduledAlarmPostsNotificationThatOpensTheActivity() throws Exception
    {
        ActivityController<ApeActivity> controller = Robolectric.buildActivity(ApeActivity.class).setup();
        ApeActivity activity = controller.get();
        final List<String> opened = new ArrayList<>();
        // Built on the activity and used for nothing else. The final assertion shows it receives
        // the activity's new intents, with ape_identifier and ape_json read from the extras.
        new ApeIntentHandler(activity) {
            public void onActivityResult(int requestCode, int resultCode, Intent data) {}
            public void onNewIntent(Intent intent) { opened.add(intent.getStringExtra("ape_identifier") + " " + intent.getStringExtra("ape_json")); }
            public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
        };
        AndroidLocalNotifications notifications = new AndroidLocalNotifications(activity);
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager)activity.getSystemService(Context.ALARM_SERVICE));

        notifications.schedule("first", 4, 1000L, "Old", "old text", "{}");
        // Same id 4 as "first": the second schedule replaces the first alarm, so three calls leave
        // two alarms, and cancel(6) then leaves one.
        notifications.schedule("reminder", 4, 5000L, "Title", "Text", "{\"a\":1}");
        notifications.schedule("other", 6, 9000L, "Other", "other text", "{}");
        assertEquals(2, alarms.getScheduledAlarms().size());
        notifications.cancel(6);
        assertEquals(1, alarms.getScheduledAlarms().size());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The remaining alarm fires at 5000, the time of the replacing "reminder" call rather than
        // the 1000 of "first".
        assertEquals(5000L, alarm.triggerAtTime);
        // Sending the alarm's PendingIntent stands in for the alarm going off, and idling lets the
        // notification be posted.
        alarm.operation.send();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = Shadows.shadowOf(manager).getNotification(4);
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", notification.extras.getString(Notification.EXTRA_TEXT));

        Intent tap = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ApeActivity.class.getName(), tap.getComponent().getClassName());
        // Delivering the notification's content intent as a new intent reaches onNewIntent above,
        // which records "reminder {\"a\":1}".
        controller.newIntent(tap);
        assertEquals("[reminder {\"a\":1}]", opened.toString());
    }
}
