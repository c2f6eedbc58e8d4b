/*
 * Turns an alarm broadcast carrying a request code, title and text into a system notification
 * whose tap reopens the launcher activity with the broadcast's extras.
 */
package de.cyrobex.Mobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives the alarm set by AndroidLocalNotifications.schedule and posts its notification, with
 * the requestCode as notification id. Tapping it opens ApeActivity with the same ape_* extras, so
 * the intent reaches the registered handlers through onNewIntent.
 */
public class LocalNotificationReceiver extends BroadcastReceiver
{
    static final String CHANNEL_ID = "ape_local_notifications";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A broadcast without a request code gets 0, so such notifications share id 0 and replace
        // one another.
        int requestCode = intent.getIntExtra("ape_requestcode", 0);

        Intent activityIntent = new Intent(context, ApeActivity.class);
        activityIntent.putExtras(intent);
        // NEW_TASK is required to start an activity from a receiver's context; SINGLE_TOP hands
        // the intent to a running top instance through onNewIntent instead of creating another.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The request code keeps pending intents for different notifications apart;
        // FLAG_UPDATE_CURRENT puts the new extras into an existing one with the same code.
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;

        // From Android 8.0 a notification must name a channel, so the channel, labelled with the
        // app's name, is created before building.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
        {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        }
        else
        {
            builder = new Notification.Builder(context);
        }

        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
               .setContentTitle(intent.getStringExtra("ape_title"))
               .setContentText(intent.getStringExtra("ape_text"))
               .setContentIntent(contentIntent)
               .setAutoCancel(true);

        // Posting with an id already shown replaces that notification.
        manager.notify(requestCode, builder.build());
    }
}
