/*
 * Turns an incoming broadcast that carries bed, asleep and wake times in epoch milliseconds into a
 * sleep-history record. Broadcasts without a wake time only park their bedtime or asleep time in
 * default shared preferences. A later broadcast with a wake time fills missing values from those,
 * derives an asleep time if still absent, clears seconds and milliseconds, and range-checks the
 * times. A valid period is either written through the history content URI, when
 * ShutUpAndRecord3rdPartyPeriods is set, or passed to the app's MAIN action. The parked values are
 * cleared after every wake-time broadcast.
 */
package com.rennotec.android.applications.sleepmeter;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.BaseBundle;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.util.Calendar;

import app.sleep.RuleList;
import app.sleep.SleepContract;
import app.sleep.SleepUtils;

import util.StringBuilders;

/**
 * Allows the Sleepmeter application to consume 3rd party intents.
 * 
 * When this Receiver sees an intent with action "com.rennotec.android.applications.sleepmeter.action.RECORD", then
 * it will either start the application's MAIN activity using the bedtime (sleepmeter.bedtime),
 * asleep time (sleepmeter.asleep_time), and wake time (sleepmeter.waketime) as they were passed in, or it will push that data onto
 * the historical database.
 * 
 */

public class ThirdPartyIntentReceiver extends BroadcastReceiver {
	
	@Override
	public final void onReceive(Context context, Intent input) {
		// Zero marks a missing time throughout; extras absent from the intent also read back as
		// 0L.
		long bedtime = 0L;
		long asleepTime = 0L;
		long wakeTime = 0L;
		BaseBundle extras = input.getExtras();
		// Rejects anything that is not the RECORD action or that carries none of the three time
		// extras.
		if (input.getAction() == null || !input.getAction().equals("com.rennotec.android.applications.sleepmeter.action.RECORD") || extras == null || (!extras.containsKey("sleepmeter.bedtime") && !extras.containsKey("sleepmeter.asleep_time") && !extras.containsKey("sleepmeter.waketime")) ) {
			Log.w("sleepmeter", "Sleepmeter ignored your stinking 3rd party sleep period because it didn't make any damn sense.");
			Log.i("sleepmeter", "You must provide at least one of the following extras:");
			Log.i("sleepmeter", " * sleepmeter.bedtime");
			Log.i("sleepmeter", " * sleepmeter.asleep_time");
			Log.i("sleepmeter", " * sleepmeter.waketime");
			return;
		}
		// A bedtime is parked only when no wake time arrives with it; with a wake time it is used
		// directly below.
		if (extras.containsKey("sleepmeter.bedtime") && !extras.containsKey("sleepmeter.waketime")) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("3rd_party_pending_bedtime", extras.getLong("sleepmeter.bedtime", 0L)).apply();
			Log.d("sleepmeter", "Sleepmeter is storing a 3rd party supplied bedtime of " + extras.getLong("sleepmeter.bedtime", 0L) + " for a rainy day.");
		}
		if (extras.containsKey("sleepmeter.asleep_time") && !extras.containsKey("sleepmeter.waketime")) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("3rd_party_pending_asleep_time", extras.getLong("sleepmeter.asleep_time", 0L)).apply();
			Log.d("sleepmeter", "Sleepmeter is storing a 3rd party supplied asleep time of " + extras.getLong("sleepmeter.asleep_time", 0L) + " for a rainy day.");
		}
		// If something is coming in with a wake time, then we have a sleep period we need to use
		if (extras.containsKey("sleepmeter.waketime")) {
			bedtime = extras.getLong("sleepmeter.bedtime", 0L);
			asleepTime = extras.getLong("sleepmeter.asleep_time", 0L);
			wakeTime = extras.getLong("sleepmeter.waketime", 0L);
			
			// A missing bedtime falls back to the parked one, which is itself 0 if none was
			// stored.
			if (bedtime == 0L) {
				bedtime = PreferenceManager.getDefaultSharedPreferences(context).getLong("3rd_party_pending_bedtime", 0L);
			}
			if (asleepTime == 0L) {
				asleepTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("3rd_party_pending_asleep_time", 0L);
				
				if (asleepTime == 0L) {
					// The derived asleep time is bedtime plus the typical fall-asleep minutes
					// (default 10), capped at the wake time. Bed 22:00 and wake 06:00 give 22:10;
					// bed 22:00 and wake 22:05 give 22:05.
					asleepTime = Math.min(bedtime + (PreferenceManager.getDefaultSharedPreferences(context).getInt("RecordTypicalFallAsleepMinutes", 10)*60000L), wakeTime);
				}
			}
			
			Calendar bedtimeCalendar = Calendar.getInstance();
			Calendar sleepTimeCalendar = Calendar.getInstance();
			Calendar wakeTimeCalendar = Calendar.getInstance();
			bedtimeCalendar.setTimeInMillis(bedtime);
			sleepTimeCalendar.setTimeInMillis(asleepTime);
			wakeTimeCalendar.setTimeInMillis(wakeTime);
			
			// Bed and wake calendars go through SleepUtils.resetCalendarFields with SECOND and
			// MILLISECOND. The asleep calendar has those fields set to their minimum, 0, directly.
			SleepUtils.resetCalendarFields(bedtimeCalendar, Calendar.SECOND, Calendar.SECOND, Calendar.MILLISECOND, Calendar.MILLISECOND);
			sleepTimeCalendar.set(Calendar.SECOND, bedtimeCalendar.getMinimum(Calendar.SECOND));
			sleepTimeCalendar.set(Calendar.MILLISECOND, bedtimeCalendar.getMinimum(Calendar.MILLISECOND));
			SleepUtils.resetCalendarFields(wakeTimeCalendar, Calendar.SECOND, Calendar.SECOND, Calendar.MILLISECOND, Calendar.MILLISECOND);
			
			bedtime = bedtimeCalendar.getTimeInMillis();
			asleepTime = sleepTimeCalendar.getTimeInMillis();
			wakeTime = wakeTimeCalendar.getTimeInMillis();
			long now = System.currentTimeMillis();
			
			// Bounds in milliseconds: bed-to-asleep from 0 to 36000000 (10 h), asleep-to-wake from
			// 5 minutes to 86400000 (24 h), and wake within 24 h of now on either side. Bed 23:00,
			// asleep 23:20 and wake 07:00 pass; a wake of 23:22 fails the 5-minute rule.
			if (bedtime == 0L || asleepTime == 0L || wakeTime == 0L || asleepTime - bedtime < 0L || asleepTime - bedtime > 36000000L || wakeTime - asleepTime < 5*60000L || wakeTime - asleepTime > 86400000L || Math.abs(wakeTime - now) >= 86400000L) {
				Log.w("sleepmeter", "Sleepmeter ignored your stinking 3rd party sleep period because it didn't make any damn sense.");
				Log.d("sleepmeter", "The nonsensical period started at " + bedtime + " and ended at " + wakeTime);
				Log.i("sleepmeter", "In order for Sleepmeter to consume your period the following requirements must be met:");
				Log.i("sleepmeter", " * your times must be in milliseconds UTC since the Unix epoch");
				Log.i("sleepmeter", " * your waketime and bedtime must not be 0");
				Log.i("sleepmeter", " * you must fart on your hand and smell it");
				Log.i("sleepmeter", " * asleep time must be equal to or after your bedtime and before your waketime");
				Log.i("sleepmeter", " * your waketime must be after your bedtime");
				Log.i("sleepmeter", " * your period must be less than 24 hours");
				Log.i("sleepmeter", " * your time to fall asleep must be less than 10 hours");
				Log.i("sleepmeter", " * your waketime must be within 24 hours of now");
				Log.i("sleepmeter", " * you must declare your eternal love for the sun");
			} else {
				if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ShutUpAndRecord3rdPartyPeriods", false)) {
					ContentResolver resolver = context.getContentResolver();
					// look for a period that ended within 3 hours before this bedtime
					Cursor cursor = resolver.query(SleepContract.getHistoryUri(context), SleepContract.historyColumns, "wake BETWEEN " + ((bedtime/1000L) - 10800L) + " AND " + (bedtime/1000L), null, "wake DESC");
					boolean updateWidget = false;
					
					// A match extends that earlier record instead of adding one. Its wake moves to
					// this period's wake and its type becomes 0, while its bedtime and sleep stay.
					if (cursor.moveToFirst()) {
						ContentValues record = new ContentValues();
						record.put("type", 0);
						record.put("wake", wakeTime/1000L);
						
						// set holes: the gap from the earlier wake to this asleep time, in minutes since the earlier sleep
						RuleList holes = new RuleList(cursor.getString(cursor.getColumnIndexOrThrow("holes")), 1);
						long previousSleep = cursor.getLong(cursor.getColumnIndexOrThrow("sleep")) * 1000L;
						// The earlier wake is in seconds and previousSleep in milliseconds, so
						// both offsets come out in minutes from the earlier sleep. Sleep 22:00,
						// wake 01:00 and this asleep time of 01:30 add (180, 210).
						holes.add((int) ((cursor.getLong(cursor.getColumnIndexOrThrow("wake")) - previousSleep / 1000L) / 60L), (int) ((asleepTime - previousSleep) / 60000L));
						
						record.put("holes", holes.toString());
						// The update uses the row's id path, so only that row changes, and the
						// widget refresh runs only if a row was updated.
						int updatedRecords = resolver.update(ContentUris.withAppendedId(SleepContract.getHistoryUri(context), cursor.getLong(cursor.getColumnIndexOrThrow("_id"))), record, null, null);
						if (updatedRecords > 0) {
							updateWidget = true;
						}
					} else {
						// Let's construct something on the fly!
						ContentValues record = new ContentValues();
						record.putNull("_id");
						// Times are stored in seconds, matching the columns queried above.
						record.put("bedtime", bedtime/1000L);
						record.put("sleep", asleepTime/1000L);
						record.put("wake", wakeTime/1000L);
						int sessionType;
						// Bed-to-wake spans of 3 hours or more get session type 1 and shorter ones
						// type 2, e.g. 2 h 30 min gives 2. The stored value is whatever
						// StringBuilders.ordinal returns for that number.
						if (wakeTime - bedtime >= 3*60L*60L*1000L) {
							sessionType = 1;
						} else {
							sessionType = 2;
						}
						
						record.putNull("holes");
						record.put("type", StringBuilders.ordinal(sessionType));
						record.putNull("aid");
						record.putNull("hindrances");
						record.putNull("tags");
						record.putNull("dreams");
						record.put("quality", 5);
						record.putNull("notes");
						// sleep, wake and type are all present, which the provider's insert
						// requires; its returned URI is not used.
						resolver.insert(SleepContract.getHistoryUri(context), record);
						updateWidget = true;
					}
					
					// Reached on both branches, so the cursor is closed whether the earlier record
					// was extended or a new one inserted.
					cursor.close();
					
					if (updateWidget) {
						// Explicit broadcast to another package, carrying this app's package name
						// as an extra.
						Intent message = new Intent("com.rennotec.android.widgets.sleepmeter.action.RECOMPUTE");
						message.setPackage("com.rennotec.android.widgets.sleepmeter");
						message.putExtra("com.rennotec.android.widgets.sleepmeter.extra.PKG_NAME", context.getPackageName());
						message.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.sendBroadcast(message);
						
						boolean settingShowDebtNotification = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("DebtNotificationEnabled", false);
						if (settingShowDebtNotification) {
							// When debt notifications are enabled, ResetDebtNotificationHandler
							// also receives an explicit broadcast.
							context.sendBroadcast(new Intent(context, ResetDebtNotificationHandler.class));
						}
					}
				} else {
					// Without auto-recording, the minute-aligned times go under the same extra
					// keys to <package>.action.MAIN. NEW_TASK is set because a receiver's context
					// is not an activity, and a missing activity is only logged.
					Intent activityIntent = new Intent(context.getPackageName() + ".action.MAIN");
					activityIntent.putExtra("sleepmeter.bedtime", bedtime);
					activityIntent.putExtra("sleepmeter.asleep_time", asleepTime);
					activityIntent.putExtra("sleepmeter.waketime", wakeTime);
					activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						context.startActivity(activityIntent);
					} catch (ActivityNotFoundException e) {
						Log.d("SLS_SM", "Failed to start Sleepmeter's MAIN application activity", e);
					}
				}
			}
			
			// Runs for every wake-time broadcast, accepted or rejected, so parked values never
			// carry over to a later period.
			PreferenceManager.getDefaultSharedPreferences(context).edit().remove("3rd_party_pending_bedtime").remove("3rd_party_pending_asleep_time").apply();
		}
	}
	
}
