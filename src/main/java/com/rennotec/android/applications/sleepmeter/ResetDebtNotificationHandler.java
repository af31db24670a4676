/*
 * Schedules or shows the sleep-debt reminder. It handles package-replacement broadcasts and the
 * explicit broadcast RecordReceiver sends after a record changes. When the reminder is enabled, it
 * reads recent history and feeds each row as a SleepRecord into a RecordBalance, whose result is a
 * minute offset from now. The user's offset preference is added, and the sum decides the path. A
 * positive sum cancels any shown reminder and sets an alarm that fires DebtNotificationHandler at
 * that time; otherwise the alarm is cancelled and DebtNotificationHandler is broadcast at once.
 * When the reminder is disabled, the alarm and notification 1001 are both cancelled.
 */
package com.rennotec.android.applications.sleepmeter;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import app.sleep.IntPair;
import app.sleep.RuleList;
import app.sleep.IconResolver;
import app.sleep.SettingsStore;
import app.sleep.SleepContract;
import app.sleep.SleepRecord;
import app.sleep.SleepUtils;

import java.util.Calendar;

import util.StringBuilders;

import app.query.QueryBounds;

import app.stats.summary.RecordBalance;
import app.stats.summary.TimerMode;

public class ResetDebtNotificationHandler extends BroadcastReceiver {

    /**
     * Replaced on each onReceive and read only within that call.
     */
    public SettingsStore prefs;

    /**
     * Builds the same PendingIntent for setting and for cancelling the alarm. Component, action,
     * data URI and request code 0 are fixed, and extras are ignored when PendingIntents are
     * matched, so buildAlarmIntent(context, 0) matches an alarm set with a real time.
     * FLAG_UPDATE_CURRENT replaces the stored DebtNotificationTime with the newest value.
     */
    public static PendingIntent buildAlarmIntent(Context context, long broadcastTime) {
        Intent notifIntent;
        PendingIntent notificationPendingIntent;
        notifIntent = new Intent(context, DebtNotificationHandler.class);
        notifIntent.setAction(context.getPackageName() + ".action.SLEEP_DEBT");
        notifIntent.setData(Uri.parse("alarm://" + context.getPackageName() + "/debt_notification_timer"));
        if (broadcastTime != 0) {
            notifIntent.putExtra("DebtNotificationTime", broadcastTime);
        }
        notificationPendingIntent = PendingIntent.getBroadcast(context, 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return notificationPendingIntent;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Ignore replacements of other packages.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
            // Returns only when the replaced package's data string lacks this package name; for
            // this app's own replacement, or any other action, it goes on to reschedule.
            if (intent.getData() != null && intent.getDataString() != null
                    && !intent.getDataString().contains(context.getPackageName())) {
                return;
            }
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        
        prefs = new SettingsStore(context);
        if (prefs.prefs.getBoolean("DebtNotificationEnabled", false)) {
            // Stored as a string preference; a non-numeric value makes parseInt throw
            // NumberFormatException.
            int days = Integer.parseInt(
                    prefs.prefs.getString(
                    "DebtNotificationPeriodDays",
                    "2"));
            RecordBalance balance = new RecordBalance(null, prefs, days);
            balance.reset();
            ContentResolver resolver = context.getContentResolver();
            // The wake filter and the bounds start below are both built from days * 5. Rows come
            // oldest sleep first, so the balance accumulates them in time order.
            Cursor cursor = resolver.query(
                    SleepContract.getHistoryUri(context),
                    new String[] {
                            "_id",
                            "sleep",
                            "wake",
                            "type",
                            "holes",
                    },
                    SleepContract.getWakeAfterClause(days * 5),
                    null,
                    "datetime(sleep, 'unixepoch') ASC");
            
            int bedTimeOffset;
            if (cursor == null || !cursor.moveToFirst()) {
                // Count back from the start of today over the whole period.
                Calendar now = Calendar.getInstance();
                bedTimeOffset = -1440 - ((now.get(Calendar.HOUR_OF_DAY) * 60) + now.get(Calendar.MINUTE));
                // Example: with days 2 at 14:30 this gives -1440 - 870 - 1440 = -3750 minutes.
                // Unless the offset preference lifts that above 0, the reminder is shown at once.
                bedTimeOffset -= (days - 1) * 1440;
            } else {
                int colIndexRowID = cursor.getColumnIndex("_id");
                int colIndexSleepTime = cursor.getColumnIndex("sleep");
                int colIndexWakeTime = cursor.getColumnIndex("wake");
                int colIndexType = cursor.getColumnIndex("type");
                int colIndexHoles = cursor.getColumnIndex("holes");
                // The bounds run from a fixed start to now, trimmed to the whole minute.
                QueryBounds bounds = new QueryBounds();
                bounds.startMode = TimerMode.FIXED;
                bounds.start = SleepContract.getDayStartCalendar(days * 5);
                bounds.endMode = TimerMode.NOW;
                bounds.end = Calendar.getInstance();
                // End at the current minute.
                bounds.end.set(Calendar.MILLISECOND, 0);
                bounds.end.set(Calendar.SECOND, 0);
                balance.attach(bounds);
                // One SleepRecord, with its two Calendars and hole list, is refilled for every row
                // rather than allocated per row.
                SleepRecord record = new SleepRecord();
                record.sleepTime = Calendar.getInstance();
                record.wakeTime = Calendar.getInstance();
                record.holes = new RuleList(1);
                do {
                    record.sleepId = cursor.getInt(colIndexRowID);
                    SleepUtils.setCalendarFromCursor(cursor, colIndexSleepTime, 1000L, record.sleepTime);
                    SleepUtils.setCalendarFromCursor(cursor, colIndexWakeTime, 1000L, record.wakeTime);
                    record.holes.parse(cursor.getString(colIndexHoles));
                    record.type = StringBuilders.values(2)[cursor.getInt(colIndexType)];
                    // Asleep minutes are wake minus sleep in whole minutes, less each hole's
                    // length. For example, 23:00 to 07:00 is 480 minutes, and a hole (120, 150)
                    // leaves 450.
                    record.minutesAsleep = (short)(
                            (record.wakeTime.getTimeInMillis() / (long)60000) -
                            (record.sleepTime.getTimeInMillis() / (long)60000));
                    for (int i = 0; i < record.holes.items.size(); i++) {
                        IntPair item = record.holes.getItem(i);
                        record.minutesAsleep -= (short)(item.second - item.first);
                    }

                    record.days = IconResolver.splitIntoDays(record.sleepTime, record.wakeTime, record.holes);
                    record.asleepRanges = IconResolver.buildCalendarRanges(record.sleepTime, record.wakeTime, record.holes);
                    record.firstRow = cursor.isFirst();
                    cursor.isLast();
                    balance.accumulate(record);
                } while (cursor.moveToNext());
                balance.finish();
                
                if (balance.finished) {
                    // The result is used as minutes from now until the reminder, so a positive
                    // value lies in the future.
                    bedTimeOffset = balance.result;
                } else {
                    bedTimeOffset = Integer.MIN_VALUE;
                }
                
                // Without a result, fall back as if there were no records.
                if (bedTimeOffset == Integer.MIN_VALUE) {
                    Calendar now = Calendar.getInstance();
                    bedTimeOffset = -1440 - ((now.get(Calendar.HOUR_OF_DAY) * 60) + now.get(Calendar.MINUTE));
                    bedTimeOffset -= (days - 1) * 1440;
                }
            }
            
            if (cursor != null) {
                cursor.close();
            }

            // The offset preference, in minutes, moves the time either way; a result of -30 with
            // an offset of 60 gives 30, an alarm half an hour from now.
            bedTimeOffset += prefs.prefs.getInt("DebtNotificationOffsetMinutes", 0);
            Calendar calendar = Calendar.getInstance();
            // Seconds are cleared so both the alarm and the shown time fall on a whole minute.
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.MINUTE, bedTimeOffset);
            if (bedTimeOffset > 0) {
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    // Removes any reminder still shown while the next one is pending.
                    notificationManager.cancel(1001);
                }
                // RTC_WAKEUP wakes the device when the preference is on, which is the default; RTC
                // waits until the device is awake. On recent Android versions set() may be
                // deferred by the system.
                alarmManager.set(
                        this.prefs.prefs.getBoolean(
                                "DebtNotificationWakeDevice",
                                true) ?
                                AlarmManager.RTC_WAKEUP : AlarmManager.RTC,
                        calendar.getTimeInMillis(),
                        buildAlarmIntent(context, calendar.getTimeInMillis()));
            } else {
                // The notification time has already passed: show it now.
                alarmManager.cancel(
                        buildAlarmIntent(context, 0));
                // The explicit broadcast carries the time already passed, so the notification
                // shows when the debt was reached rather than the current time.
                Intent broadcastIntent = new Intent(context, DebtNotificationHandler.class);
                broadcastIntent.putExtra("DebtNotificationTime", calendar.getTimeInMillis());
                context.sendBroadcast(broadcastIntent);
            }
        } else {
            // Disabled: both the pending alarm and any shown reminder are removed.
            alarmManager.cancel(buildAlarmIntent(context, 0));
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(1001);
            }
        }
    }
}
