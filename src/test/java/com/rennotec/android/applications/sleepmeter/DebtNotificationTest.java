/*
 * Robolectric checks of the sleep-debt notification: each test changes the
 * "DebtNotificationEnabled" or related preferences with commit() or sends a broadcast to a
 * handler, then drains the main looper and reads what the shadow alarm and notification managers
 * recorded. The notification is always looked up by id 1001 and its channel by
 * "SleepDebtNotificationChannel". The first test needs a DebtPrefsObserver alive before the
 * preference changes, so it is kept in a field. The database opened through TestData is closed
 * after every test.
 */
package com.rennotec.android.applications.sleepmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import app.sleep.DebtPrefsObserver;
import app.sleep.SettingsStore;
import app.sleep.TestData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** The sleep-debt notification: scheduled, posted on its channel, and rescheduled on changes. */
@RunWith(RobolectricTestRunner.class)
public class DebtNotificationTest {

    private static final long MINUTE = 60000L, HOUR = 60 * MINUTE;
    /**
     * Only these three bits are compared, by masking the posted flags with this value, so other
     * flags the notification builder sets do not affect the assertions.
     */
    private static final int FLAGS =
            Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;

    private final Application context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * Both shadows come from the same application context the code under test uses, so alarms it
     * sets and notifications it posts are visible here.
     */
    private final ShadowAlarmManager alarms =
            shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    /** Kept here: the settings hold their listeners weakly. */
    private DebtPrefsObserver observer;

    /**
     * Runs after every test, so no test leaves open the database it used through TestData.
     */
    @After
    public void closeDatabase() {
        TestData.closeDatabase();
    }

    /**
     * Broadcasts and preference listeners are delivered through the main looper; without draining
     * it, the assertions would run before the handlers did.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmIsSetWhenTheSettingIsOnFiresTheNotificationAndIsCancelledWhenItIsOff() {
        // A night of 8 hours that ended 2 hours ago: at the target of 8 hours this earns the most
        // credit (16 hours awake), so the debt starts 16 hours after waking.
        long wake = (System.currentTimeMillis() / MINUTE - 120) * MINUTE;
        // wake is rounded down to a whole minute two hours ago, e.g. now 10:37:20 gives 08:37:00;
        // bedtime and sleep are both eight hours before it and are passed in seconds.
        TestData.insertRecord(context, (wake - 8 * HOUR) / 1000, (wake - 8 * HOUR) / 1000, wake / 1000, 0, null,
                null, null, null, null, 5);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Created before the preference is switched on, so its listener is registered when the
        // change is committed.
        observer = new DebtPrefsObserver(activity, new SettingsStore(activity));

        prefs.edit().putBoolean("DebtNotificationEnabled", true).commit();
        idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The one-minute tolerance absorbs rounding; with wake at 08:37 the alarm is due at 00:37
        // the next day.
        assertEquals(wake + 16 * HOUR, alarm.triggerAtTime, MINUTE);
        assertEquals(context.getPackageName() + ".action.SLEEP_DEBT", shadowOf(alarm.operation).getSavedIntent().getAction());
        // Setting the alarm posts nothing yet.
        assertNull(notifications.getNotification(1001));

        // Firing sends the alarm's pending intent, and idle() lets its handler run.
        alarms.fireAlarm(alarm);
        idle();
        Notification posted = notifications.getNotification(1001);
        assertEquals("SleepDebtNotificationChannel", posted.getChannelId());
        // The notification's timestamp is the alarm's due time, not the moment it was posted.
        assertEquals(alarm.triggerAtTime, posted.when);

        prefs.edit().putBoolean("DebtNotificationEnabled", false).commit();
        idle();
        // Switching the setting off both cancels the alarm and removes the posted notification.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertNull(notifications.getNotification(1001));
    }

    @Test
    public void debtAlreadyDueIsPostedAtOnceOnItsChannel() {
        // With no sleep record inserted in this test the debt is already due, so the reset
        // broadcast posts at once and sets no alarm.
        prefs.edit().putBoolean("DebtNotificationEnabled", true).commit();
        context.sendBroadcast(new Intent(context, ResetDebtNotificationHandler.class));
        idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        Notification posted = notifications.getNotification(1001);
        assertEquals("SleepDebtNotificationChannel", posted.getChannelId());
        // The channel exists after posting and carries the localized name from resources.
        assertEquals(context.getString(R.string.debt_channel_name),
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                        .getNotificationChannel("SleepDebtNotificationChannel").getName());
        // By default it goes with "clear all" and with a tap (sound, vibration and lights are the
        // channel's on Android 8 and later).
        assertEquals(Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE, posted.flags & FLAGS);
    }

    @Test
    public void notificationKeptFromClearAllAndFromATapAsSet() {
        // The broadcast goes straight to DebtNotificationHandler without enabling the setting;
        // with both options false, ONGOING takes the place of AUTO_CANCEL while ONLY_ALERT_ONCE
        // stays.
        prefs.edit().putBoolean("DebtNotificationRespectClearAll", false).putBoolean("DebtNotificationClearOnPress", false).commit();
        context.sendBroadcast(new Intent(context, DebtNotificationHandler.class));
        idle();
        assertEquals(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE,
                notifications.getNotification(1001).flags & FLAGS);
    }

    @Test
    public void replacementOfAnotherPackageIsIgnored() {
        // A package-replaced broadcast naming another package posts nothing; the same action
        // naming this app's own package posts the notification.
        prefs.edit().putBoolean("DebtNotificationEnabled", true).commit();
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:org.other.app"))
                .setClass(context, ResetDebtNotificationHandler.class));
        idle();
        assertNull(notifications.getNotification(1001));
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + context.getPackageName()))
                .setClass(context, ResetDebtNotificationHandler.class));
        idle();
        assertEquals("SleepDebtNotificationChannel", notifications.getNotification(1001).getChannelId());
    }
}
