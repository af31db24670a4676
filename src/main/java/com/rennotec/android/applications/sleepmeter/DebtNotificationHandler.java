/*
 * Posts the sleep-debt reminder when its broadcast arrives, either from the alarm that
 * ResetDebtNotificationHandler sets or from that handler's immediate broadcast. On Android 8.0 and
 * later it first registers the notification channel. It then builds the notification with the time
 * carried in the intent. Sound, vibration, lights and dismissal behaviour come from the default
 * shared preferences. The notification uses id 1001, the same id ResetDebtNotificationHandler
 * cancels.
 */
package com.rennotec.android.applications.sleepmeter;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import channels.NotificationChannelFactory;

public class DebtNotificationHandler extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        int flags;
        String notificationText;

        SharedPreferences prefs;

        // Falls back to the receive time when the sender attached no DebtNotificationTime, as
        // happens when buildAlarmIntent gets a zero time.
        long time = System.currentTimeMillis();
        BaseBundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("DebtNotificationTime")) {
            time = extras.getLong("DebtNotificationTime");
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Re-creating an existing channel keeps the user's
        // settings for it, so this can run on every broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = NotificationChannelFactory.create(
                    context.getResources().getString(R.string.debt_channel_name));
            notificationChannel.setDescription(context.getResources().getString(R.string.debt_channel_description));
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context, "SleepDebtNotificationChannel");
        notifBuilder.setContentTitle(context.getResources().getString(R.string.debt_notification_title));
        notifBuilder.setContentText(context.getResources().getString(R.string.debt_notification_content));
        notificationText = context.getResources().getString(R.string.debt_notification_ticker);
        notifBuilder.setTicker(notificationText);
        notifBuilder.setWhen(time);
        // Tapping the notification opens the activity that handles the package's .action.MAIN
        // action. From API 31 a PendingIntent must state its mutability, hence FLAG_IMMUTABLE.
        Intent startPageIntent = new Intent(context.getPackageName() + ".action.MAIN");
        notifBuilder.setContentIntent(PendingIntent.getActivity(context, 0, startPageIntent, PendingIntent.FLAG_IMMUTABLE));
        notifBuilder.setSmallIcon(R.drawable.ic_status_bar_debt);

        // Each of the three alert preferences defaults to true, so with nothing stored the
        // notification plays the default sound, vibrates and flashes the lights.
        flags = 0;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean("DebtNotificationSound", true)) {
            flags |= Notification.DEFAULT_SOUND;
        }
        if (prefs.getBoolean("DebtNotificationVibrate", true)) {
            flags |= Notification.DEFAULT_VIBRATE;
        }
        if (prefs.getBoolean("DebtNotificationLights", true)) {
            flags |= Notification.DEFAULT_LIGHTS;
        }
        // Also sets FLAG_SHOW_LIGHTS when the lights are on.
        notifBuilder.setDefaults(flags);
        // With the respect-clear-all preference off the notification is ongoing and survives Clear
        // all; with it on, which is the default, users can swipe it away.
        notifBuilder.setOngoing(!prefs.getBoolean("DebtNotificationRespectClearAll", true));
        notifBuilder.setAutoCancel(prefs.getBoolean("DebtNotificationClearOnPress", true));
        // Re-posting id 1001 while the reminder is still shown updates it silently instead of
        // alerting again.
        notifBuilder.setOnlyAlertOnce(true);

        // The id is fixed, so a newer reminder replaces the one shown rather than stacking beside
        // it.
        if (notificationManager != null) {
            notificationManager.notify(1001, notifBuilder.build());
        }
    }
}
