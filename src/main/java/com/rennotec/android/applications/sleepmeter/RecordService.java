/*
 * Turns an intent that carries bedtime, asleep time, wake time and holes into a saved sleep
 * record; IntentService runs each intent on a worker thread, one at a time. Input missing a time
 * is ignored, an unfinished trailing hole is dropped, and the times must be in order before
 * saving. saveSleepRecord either merges into the latest record whose wake time falls in a window
 * ending at this bedtime, or inserts a new record. After a successful save it broadcasts a widget
 * recompute and, if enabled, a debt-notification reset.
 */
package com.rennotec.android.applications.sleepmeter;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Service to handle the save of the sleep record.
 */
public class RecordService extends IntentService {

	public RecordService() {
		super("RecordService");
	}

	@Override
	public void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();

		// Nothing to record without the sleep times.
		if (extras == null ||
				!extras.containsKey("sleepmeter.bedtime") ||
				!extras.containsKey("sleepmeter.asleep_time") ||
				!extras.containsKey("sleepmeter.waketime")) {
			return;
		}

		long bedtime = extras.getLong("sleepmeter.bedtime", 0);
		long sleeptime = extras.getLong("sleepmeter.asleep_time", 0);
		long waketime = extras.getLong("sleepmeter.waketime", 0);
		HoleList holeList = new HoleList(extras.getString("sleepmeter.holes"));
		
		if (holeList.isEmpty() == false) {
			// Only the last hole is checked.
			SleepHole endHole = holeList.get(holeList.size() - 1);
			
			// Drop a trailing hole that has no end.
			if (endHole.end == 0) {
				holeList.remove(holeList.size() - 1);
			}
		}

		// A missing or unrecognised type leaves null, and saveSleepRecord then chooses the type
		// itself.
		String periodTypeString = extras.getString("sleepmeter.period_type");
		SleepPeriodType sleepPeriodType = null;
		
		if (periodTypeString != null) {
			if (periodTypeString.equals("night_sleep")) {
				sleepPeriodType = SleepPeriodType.NIGHT_SLEEP;
			} else if (periodTypeString.equals("nap")) {
				sleepPeriodType = SleepPeriodType.NAP;
			} 
		}
		
		// Bedtime must be nonzero, asleep must not be before bed, and wake must be strictly after
		// asleep. Asleep equal to bedtime is accepted, but wake equal to asleep is skipped.
		if (bedtime != 0 && sleeptime >= bedtime && waketime > sleeptime) {
			saveSleepRecord(bedtime, sleeptime, waketime, holeList, sleepPeriodType);
		}
	}

	/**
	 * forceSleepPeriodType is applied only to new records that have no holes.
	 */
	private void saveSleepRecord(long bedtime, long sleeptime, long waketime, HoleList holeList, SleepPeriodType forceSleepPeriodType) {
		ContentResolver content = getContentResolver();
		Uri uri = RecordsTable.getContentUri(getApplicationContext());

		// Check for an already created record
		String where = "wake BETWEEN "
							+ (SqlUtils.toDatabaseTime(bedtime) - 10800L)
							+ " AND "
							+ SqlUtils.toDatabaseTime(bedtime);

		// Sorting by wake descending makes moveToFirst pick the most recent candidate.
		Cursor existingRecordCursor = content.query(uri, RecordsTable.PROJECTION, where, null, "wake DESC");

		boolean didSave = false;

		if (existingRecordCursor.moveToFirst()) {
			// If there is an existing record, then update it.
			ContentValues values = new ContentValues();

			// Set the record's type.
			values.put("type", SleepPeriodType.NIGHT_SLEEP.getValue());

			// Set the new wake time.
			values.put("wake", SqlUtils.toDatabaseTime(waketime));

			// Combine the holes from the existing record and this one.
			HoleList existingHoleList = new HoleList(existingRecordCursor.getString(existingRecordCursor.getColumnIndex("holes")));

			// Only type, wake and holes are written, so the existing record keeps its bedtime and
			// sleep columns.
			long existingSleepTime = SqlUtils.fromDatabaseTime(existingRecordCursor.getLong(existingRecordCursor.getColumnIndex("sleep")));
			long existingWakeTime = existingRecordCursor.getLong(existingRecordCursor.getColumnIndex("wake"));
			int existingSleepLatency = (int) (((existingWakeTime - existingSleepTime / 1000) / 60));

			// This is the new sleep time's offset in minutes from the existing sleep. For example,
			// 90 minutes later gives 90, which is where the added hole ends.
			int newToOldHoleDelta = (int) ((sleeptime - existingSleepTime) / 60000);

			existingHoleList.add(existingSleepLatency, newToOldHoleDelta);

			int newSleepLatency = (int) ((sleeptime - existingSleepTime) / 60000);
			SleepHole hole;

			for (int i = 0; i < holeList.size(); i++) {
				hole = holeList.get(i);
				// New holes are shifted from the new sleep start onto the existing one. For
				// example, a hole at 10–25 with an offset of 90 becomes 100–115.
				existingHoleList.add(hole.start + newSleepLatency, hole.end + newSleepLatency);
			}

			values.put("holes", existingHoleList.toString());

			// Updates the first row by _id, and didSave is set only if at least one row changed.
			int updateCount = content.update(uri, values, "_id = " + existingRecordCursor.getLong(existingRecordCursor.getColumnIndex("_id")), null);
			
			if (updateCount > 0) {
				didSave = true;
			}
			
		} else {
			// Otherwise it's a new record.
			ContentValues values = new ContentValues();
			// A null _id means the insert supplies no key of its own.
			values.putNull("_id");
			values.put("bedtime", SqlUtils.toDatabaseTime(bedtime));
			values.put("sleep", SqlUtils.toDatabaseTime(sleeptime));
			values.put("wake", SqlUtils.toDatabaseTime(waketime));
			
			SleepPeriodType sleepPeriodType;

			// Holes always force night sleep. Without holes the forced type wins, otherwise the
			// length decides: 10800000 ms (three hours) or more gives night sleep. For example, a
			// two-hour span with no holes becomes a nap.
			if (holeList.isEmpty()) {
				if (forceSleepPeriodType != null) {
					sleepPeriodType = forceSleepPeriodType;
				} else {
					// Default to nap for sleep period with no wake holes under a certain length.
					if ((waketime - bedtime) >= 10800000L) {
						sleepPeriodType = SleepPeriodType.NIGHT_SLEEP;
					} else {
						sleepPeriodType = SleepPeriodType.NAP;
					}
				}
			} else {
				sleepPeriodType = SleepPeriodType.NIGHT_SLEEP;
			}
			
			// A nap is only reached with an empty hole list, so holes are stored as null in both
			// cases.
			if (holeList.isEmpty() || sleepPeriodType == SleepPeriodType.NAP) {
				values.putNull("holes");
			} else {
				values.put("holes", holeList.toString());
			}

			values.put("type", sleepPeriodType.getValue());

			values.putNull("aid");
			values.putNull("hindrances");
			values.putNull("tags");
			values.putNull("dreams");
			// Quality starts at 5 and the other detail columns start as null.
			values.put("quality", 5);
			values.putNull("notes");

			content.insert(uri, values);
			
			// Set without checking the URI returned by insert.
			didSave = true;
		}

		existingRecordCursor.close();

		if (didSave) {
			// Recompute the widgets.
			Intent recomputeWidgetsIntent = new Intent("com.rennotec.android.widgets.sleepmeter.action.RECOMPUTE");
			// setPackage limits delivery to the widget package, and the extra tells it which app's
			// data to read.
			recomputeWidgetsIntent.setPackage("com.rennotec.android.widgets.sleepmeter");
			recomputeWidgetsIntent.putExtra("com.rennotec.android.widgets.sleepmeter.extra.PKG_NAME", this.getPackageName());
			recomputeWidgetsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			sendBroadcast(recomputeWidgetsIntent);
			
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			
			// The reset broadcast is sent only while the debt notification setting is on, using
			// its declared default when unset.
			if (settings.getBoolean(SettingKey.DEBT_NOTIFICATION_ENABLED.getKey(), SettingKey.DEBT_NOTIFICATION_ENABLED.getDefaultValue())) {
				// Reset the debt notification.
				Intent resetDebtNotificationIntent = new Intent(this, ResetDebtNotificationHandler.class);
				sendBroadcast(resetDebtNotificationIntent);
			}
		}
	}
}
