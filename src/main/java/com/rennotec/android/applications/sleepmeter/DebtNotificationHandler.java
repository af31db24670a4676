package com.rennotec.android.applications.sleepmeter;

import A.p_2;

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

import channels.NotificationChannelFactory;

import e0.r_2;

import setup.NotificationChannelSetup;

public class DebtNotificationHandler extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Notification notification;
        int flags;
        String notificationText;

        SharedPreferences prefs;

        long time = System.currentTimeMillis();
        BaseBundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("DebtNotificationTime")) {
            time = extras.getLong("DebtNotificationTime");
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelSetup.ensureCreated();
            NotificationChannel notificationChannel = NotificationChannelFactory.create(
                    context.getResources().getString(R.string.debt_channel_name));
            notificationChannel.setDescription(context.getResources().getString(R.string.debt_channel_description));
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        p_2 notifBuilder = new p_2(context, "SleepDebtNotificationChannel");
        notifBuilder.e = p_2.b(context.getResources().getString(R.string.debt_notification_title));
        notifBuilder.f = p_2.b(context.getResources().getString(R.string.debt_notification_content));
        notificationText = context.getResources().getString(R.string.debt_notification_ticker);
        notifBuilder.p.tickerText = p_2.b(notificationText);
        notifBuilder.p.when = time;
        Intent startPageIntent = new Intent(context.getPackageName() + ".action.MAIN");
        notifBuilder.g = PendingIntent.getActivity(context, 0, startPageIntent, PendingIntent.FLAG_IMMUTABLE);
        notifBuilder.p.icon = R.drawable.ic_status_bar_debt;

        flags = 0;
        prefs = context.getSharedPreferences(r_2.b(context), Context.MODE_PRIVATE);
        if (prefs.getBoolean("DebtNotificationSound", true)) {
            flags |= Notification.DEFAULT_SOUND;
        }
        if (prefs.getBoolean("DebtNotificationVibrate", true)) {
            flags |= Notification.DEFAULT_VIBRATE;
        }
        if (prefs.getBoolean("DebtNotificationLights", true)) {
            flags |= Notification.DEFAULT_LIGHTS;
        }
        notification = notifBuilder.p;
        notification.defaults = flags;
        if ((flags & Notification.DEFAULT_LIGHTS) != 0) {
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }
        notifBuilder.c(Notification.FLAG_ONGOING_EVENT, !prefs.getBoolean("DebtNotificationRespectClearAll", true));
        notifBuilder.c(Notification.FLAG_AUTO_CANCEL, prefs.getBoolean("DebtNotificationClearOnPress", true));
        notifBuilder.c(Notification.FLAG_ONLY_ALERT_ONCE, true);

        if (notificationManager != null) {
            notificationManager.notify(1001, notifBuilder.a());
        }
    }
}
