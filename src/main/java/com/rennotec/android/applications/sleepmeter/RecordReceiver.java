/*
 * Stores a sleep period delivered by broadcast, with bedtime, asleep and wake times in
 * milliseconds plus optional holes and a period type. If a stored record woke up to three hours
 * before the new bedtime, the period is merged into it as a continuation, with the gap stored as a
 * hole. Otherwise a new history row is inserted. After a write it asks the widgets package to
 * recompute, and if the debt notification is enabled it sends ResetDebtNotificationHandler a
 * broadcast to reschedule the reminder.
 */
package com.rennotec.android.applications.sleepmeter;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.BaseBundle;

import app.sleep.IntPair;
import app.sleep.RuleList;
import app.sleep.SleepContract;

import androidx.preference.PreferenceManager;

import util.StringBuilders;

public class RecordReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        long bedTime, asleepTime, wakeTime;

        // Set to true before the database write and cleared only when the merge update changes no
        // row.
        boolean changed = false;
        BaseBundle extras = intent.getExtras();
        // All three times must be present; if one is missing nothing is stored and no broadcasts
        // are sent.
        if (extras != null &&
                extras.containsKey("sleepmeter.bedtime") &&
                extras.containsKey("sleepmeter.asleep_time") &&
                extras.containsKey("sleepmeter.waketime")) {
            bedTime = extras.getLong("sleepmeter.bedtime", 0);
            asleepTime = extras.getLong("sleepmeter.asleep_time", 0);
            wakeTime = extras.getLong("sleepmeter.waketime", 0);
            // Hole pairs are minute offsets from the asleep time, as the shift in the merge branch
            // shows.
            RuleList holes = new RuleList(extras.getString("sleepmeter.holes"), 1);
            // Drop a trailing hole that has no end.
            if (!holes.items.isEmpty() && holes.getItem(holes.items.size() - 1).second == 0) {
                int lastIndex = holes.items.size() - 1;
                if (lastIndex < holes.items.size()) {
                    holes.items.remove(lastIndex);
                }
            }
            // 0: unspecified, 1: night sleep, 2: nap
            int sleepType = 0;
            // Any other or missing value keeps 0, and the type is then chosen from the duration
            // when a new record is inserted.
            String type = extras.getString("sleepmeter.period_type");
            if (type != null) {
                if (type.equals("night_sleep")) {
                    sleepType = 1;
                } else if (type.equals("nap")) {
                    sleepType = 2;
                }
            }

            // Requires a nonzero bedtime and bed <= asleep < wake; a period failing this is
            // ignored.
            if (bedTime != 0 && asleepTime >= bedTime && wakeTime > asleepTime) {
                ContentResolver resolver = context.getContentResolver();

                changed = true;

                // Look for a record that ended up to three hours before this bedtime.
                Cursor cursor = resolver.query(
                        SleepContract.getHistoryUri(context.getApplicationContext()),
                        SleepContract.historyColumns,
                        "wake BETWEEN " + ((bedTime / 1000) - 10800L) + " AND " + (bedTime / 1000),
                        null,
                        "wake DESC"
                );
                // History stores Unix seconds, hence the /1000 on both bounds. With wake DESC the
                // first row is the latest match. For example, a 02:00 bedtime matches a record
                // that woke at 23:30 but not one that woke at 22:59.
                if (cursor != null && cursor.moveToFirst()) {
                    ContentValues updateValues = new ContentValues();

                    // The merged record's type is reset to 0 and its wake time is extended to the
                    // new wake time.
                    updateValues.put("type", 0);
                    updateValues.put("wake", wakeTime / 1000);

                    RuleList updateHoles = new RuleList(
                            cursor.getString(cursor.getColumnIndexOrThrow("holes")),
                            1);
                    // oldSleepTime is in ms. offsetFromPrevious is the new asleep time in minutes
                    // after the old sleep start, and durationFromPrevious is the old record's
                    // length in minutes, so the pair added below is the awake gap. Example: old
                    // sleep 22:00, old wake 01:00 and new asleep 01:30 give the hole (180, 210).
                    long oldSleepTime = cursor.getLong(cursor.getColumnIndexOrThrow("sleep")) * 1000;
                    long offsetFromPrevious = (asleepTime - oldSleepTime) / (long)1000 / (long)60;
                    long durationFromPrevious =
                            (cursor.getLong(cursor.getColumnIndexOrThrow("wake")) - (oldSleepTime / 1000)) / (long)60;
                    updateHoles.add((int)durationFromPrevious, (int)offsetFromPrevious);
                    // The new holes are relative to the new asleep time, so each is shifted by the
                    // same offset; with offset 210, a hole (30, 40) becomes (240, 250).
                    for (int i = 0; i < holes.items.size(); i++) {
                        IntPair item = holes.getItem(i);
                        updateHoles.add((int)offsetFromPrevious + item.first, item.second + (int)offsetFromPrevious);
                    }

                    updateValues.put("holes", updateHoles.toString());

                    // An update that changes no row counts as no change, so the widget and
                    // notification broadcasts are skipped.
                    if (context.getContentResolver().update(
                            SleepContract.getHistoryUri(context.getApplicationContext()),
                            updateValues,
                            "_id = " + cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                            null
                    ) <= 0) {
                        changed = false;
                    }
                } else {
                    ContentValues updateValues = new ContentValues();

                    updateValues.putNull("_id");
                    updateValues.put("bedtime", bedTime / 1000);
                    updateValues.put("sleep", asleepTime / 1000);
                    updateValues.put("wake", wakeTime / 1000);
                    // Without holes, an unspecified type is chosen from the bed-to-wake span.
                    // Under 3 hours (10800000 ms) is a nap: 13:00 to 14:30 is 5400000 ms, so the
                    // type is 2. A longer span is night sleep.
                    if (holes.items.isEmpty()) {
                        if (sleepType == 0) {
                            if (wakeTime - bedTime < 10800000L) {
                                sleepType = 2;
                            } else {
                                sleepType = 1;
                            }
                        }
                    } else {
                        // Records with holes are stored as night sleep.
                        sleepType = 1;
                    }

                    // Naps are stored without holes.
                    if (holes.items.isEmpty() || sleepType == 2) {
                        updateValues.putNull("holes");
                    } else {
                        updateValues.put("holes", holes.toString());
                    }

                    updateValues.put("type", StringBuilders.ordinal(sleepType));
                    updateValues.putNull("aid");
                    updateValues.putNull("hindrances");
                    updateValues.putNull("tags");
                    updateValues.putNull("dreams");
                    // The other metadata columns are stored empty, and quality is set to 5.
                    updateValues.put("quality", 5);
                    updateValues.putNull("notes");

                    context.getContentResolver().insert(
                            SleepContract.getHistoryUri(context.getApplicationContext()),
                            updateValues
                    );
                }
                // Closed on both branches, after the update branch has read _id from it.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (changed) {
            {
                // The intent is limited to the widgets package and names this package in an extra.
                Intent recomputeWidgetsIntent = new Intent("com.rennotec.android.widgets.sleepmeter.action.RECOMPUTE");
                recomputeWidgetsIntent.setPackage("com.rennotec.android.widgets.sleepmeter");
                recomputeWidgetsIntent.putExtra("com.rennotec.android.widgets.sleepmeter.extra.PKG_NAME", context.getPackageName());
                recomputeWidgetsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.sendBroadcast(recomputeWidgetsIntent);
            }
            // Only when the reminder is on; the explicit intent reaches
            // ResetDebtNotificationHandler, which recomputes the schedule from the updated
            // history.
            if (PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("DebtNotificationEnabled", false)) {
                Intent updateIntent = new Intent(context, ResetDebtNotificationHandler.class);
                context.sendBroadcast(updateIntent);
            }
        }
    }
}
