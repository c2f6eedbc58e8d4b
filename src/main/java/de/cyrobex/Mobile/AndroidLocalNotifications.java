package de.cyrobex.Mobile;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules at most one pending alarm per requestCode, each delivered to
 * LocalNotificationReceiver.
 */
public class AndroidLocalNotifications
{
    Activity m_qtActivity;

    public AndroidLocalNotifications(Activity qtActivity)
    {
        System.out.println("Initializing AndroidLocalNotifications");

        m_qtActivity = qtActivity;
    }

    /**
     * Cancelling works only if this intent and requestCode match the ones used in schedule. Extras
     * are not part of PendingIntent matching, so none are needed here.
     */
    public void cancel(int requestCode)
    {
        AlarmManager am = (AlarmManager)m_qtActivity.getSystemService(Context.ALARM_SERVICE);

        // Create an description for this notification intent..
        Intent notificationIntent = new Intent(m_qtActivity, LocalNotificationReceiver.class);

        // Create a remote event intent to launch the alarm..
        PendingIntent pendingIntent = PendingIntent.getBroadcast(m_qtActivity, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        am.cancel(pendingIntent);
    }

    /**
     * time is absolute wall-clock milliseconds, because of RTC_WAKEUP. Scheduling again with the
     * same requestCode replaces the extras (FLAG_UPDATE_CURRENT) and the earlier alarm.
     */
    public void schedule(String identifier, int requestCode, long time, String title, String text, String json)
    {
        AlarmManager am = (AlarmManager)m_qtActivity.getSystemService(Context.ALARM_SERVICE);

        // Create an description for this notification intent..
        Intent notificationIntent = new Intent(m_qtActivity, LocalNotificationReceiver.class);

        // Set the values we need
        notificationIntent.putExtra("ape_identifier", identifier);
        notificationIntent.putExtra("ape_requestcode", requestCode);
        notificationIntent.putExtra("ape_title", title);
        notificationIntent.putExtra("ape_text", text);
        notificationIntent.putExtra("ape_json", json);

        // Create a remote event intent to launch the alarm..
        PendingIntent pendingIntent = PendingIntent.getBroadcast(m_qtActivity, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Now we set an alarm and pass it the description intent, which will get called when the alarm is raised in turn.
        am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }
}
