/*
 * Parses one CSV row of six columns (quoted wake time, quoted sleep time, type, dreams, activity,
 * quoted notes) and inserts it into sleep_history. A hand-written cursor walk splits the row and
 * returns false on any layout mismatch. The texts are then converted with the inherited parseDate,
 * activity and dreams holders. A row whose times overlap an existing sleep is counted as a
 * duplicate and skipped.
 */
package app.sleep;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.Date;

import util.StringBuilders;

public final class BasicSleepCsvImporter extends SleepCsvImporter {

	public BasicSleepCsvImporter(CsvImportThread importThread, int numberOfFields) {
		super(importThread, numberOfFields);
	}

	@Override
	public boolean parseRow(SQLiteDatabase database, String row) {
		Date sleep = null;
		Date wake = null;
		int type = 0;
		// These holders come from the base class and persist across rows, which is why dreams is
		// cleared below before its single entry is added.
		SelectionSet activity = this.activity;
		RuleList dreams = this.dreams;
		String wakeText;
		String sleepText;
		String typeText;
		String dreamText;
		String activityText;
		String notes = null;

		try {
			int cursor = 0;

			// WAKE
			if (row.charAt(cursor) != '\"') {
				return false;
			}

			cursor += 1;
			int endQuoteIndex = row.indexOf('\"', cursor);
			if (endQuoteIndex == -1) {
				return false;
			}

			wakeText = row.substring(cursor, endQuoteIndex);

			cursor = endQuoteIndex + 1;
			// Any charAt past the end throws IndexOutOfBoundsException, which is caught below as a
			// malformed row, so short rows need no explicit length checks.
			if (row.charAt(cursor) != ',' || row.charAt(cursor + 1) != '\"') {
				return false;
			}
			cursor += 2;

			// SLEEP
			endQuoteIndex = row.indexOf('\"', cursor);
			if (endQuoteIndex == -1) {
				return false;
			}

			sleepText = row.substring(cursor, endQuoteIndex);
			cursor = endQuoteIndex + 1;

			if (row.charAt(cursor) != ',') {
				return false;
			}

			cursor += 1;
			int nextIndex = row.indexOf(',', cursor);
			if (nextIndex == -1) {
				return false;
			}

			typeText = row.substring(cursor, nextIndex);
			cursor = nextIndex + 1;

			// DREAMS
			nextIndex = row.indexOf(',', cursor);
			if (nextIndex == -1) {
				return false;
			}

			dreamText = row.substring(cursor, nextIndex);
			cursor = nextIndex + 1;

			// ACTIVITY
			nextIndex = row.indexOf(',', cursor);
			if (nextIndex == -1) {
				return false;
			}

			activityText = row.substring(cursor, nextIndex);
			cursor = nextIndex + 1;

			// NOTES
			if (row.charAt(cursor) != '\"') {
				return false;
			}

			cursor += 1;

			// Notes run from after the opening quote to the row's final character, which must be a
			// quote, so they may contain commas and quotes; for a row ending in "" the notes stay
			// null.
			endQuoteIndex = row.length() - 1;
			if (row.charAt(endQuoteIndex) != '\"') {
				return false;
			}
			if (endQuoteIndex > cursor) {
				notes = row.substring(cursor, endQuoteIndex);
			}
		} catch (IndexOutOfBoundsException invalidIndex) {
			return false;
		}

		try {
			wake = parseDate(wakeText);
			sleep = parseDate(sleepText);

			if (wake == null || sleep == null) {
				// Throwing ParseException sends unparseable dates and duplicates alike to the
				// single false return at the end.
				throw new ParseException(null, 0);
			}

			if (SleepContract.hasSleepBetween(database, sleep, wake)) {
				duplicateCount += 1;
				throw new ParseException(null, 0);
			}

			// TYPE
			type = SleepUtils.parseHistoryType(typeText);

			// DREAMS
			dreams.items.clear();
			// "GOOD_DREAM" maps to GOOD; any other text must be an exact DreamQuality constant
			// name, or valueOf throws IllegalArgumentException and the row is rejected.
			if (dreamText.equals("GOOD_DREAM")) {
				DebtSchedule state = new DebtSchedule();
				state.state = DreamQuality.GOOD;
				state.offset = 0;

				dreams.addRule(state);
			} else {
				DebtSchedule state = new DebtSchedule();
				state.state = DreamQuality.valueOf(dreamText);
				state.offset = 0;

				dreams.addRule(state);
			}

			// ACTIVITY
			activity.load(activityText);

			// DATABASE INSERT
			ContentValues values = new ContentValues();

			values.putNull("_id");
			// Times are stored in whole seconds; quality is fixed at 5 and holes are left null
			// because this layout has no such columns.
			values.put("sleep", sleep.getTime() / 1000L);
			values.put("wake", wake.getTime() / 1000L);
			values.putNull("holes");
			values.put("type", StringBuilders.ordinal(type));
			values.put("quality", 5);
			values.put("aid", activity.toString());
			values.put("dreams", dreams.serialize());
			if (notes != null && !notes.isEmpty()) {
				values.put("notes", notes);
			} else {
				values.putNull("notes");
			}

			return database.insert("sleep_history", null, values) != -1L;
		} catch (ParseException parse) {
			// invalid or duplicate row
		} catch (IllegalArgumentException invalidValue) {
			// invalid type or dreams value
		}

		return false;
	}
}
