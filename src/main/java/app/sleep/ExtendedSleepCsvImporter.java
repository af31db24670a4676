/*
 * Imports sleep_history rows from two CSV layouts, chosen by the constructor's type. Type 0 reads
 * eight columns with a fixed cursor walk. The default branch reads eleven columns through the base
 * class's readQuotedField and readPlainField, which share the cursor and the parsing flag. Both
 * paths convert dates with parseDate, skip rows overlapping an existing sleep as duplicates, and
 * map custom activity names through the import thread's replacement tables. Each inserts one row
 * and returns whether the insert succeeded.
 */
package app.sleep;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;

import labels.BedtimeLabelFormatter;
import util.StringBuilders;

public final class ExtendedSleepCsvImporter extends SleepCsvImporter {
	public final int action;
	public final CsvImportThread importConfig2;

	public ExtendedSleepCsvImporter(CsvImportThread importThread, int type) {
		// Type 1 sizes the field array for the eleven-column layout, and every other type sizes it
		// for eight; only the default branch uses the array.
		super(importThread, type == 1 ? 11 : 8);
		action = type;
		importConfig2 = importThread;
	}

	@Override
	public boolean parseRow(SQLiteDatabase database, String row) {
		switch (action) {
			case 0: {
				RuleList holes;
				SelectionSet activity = this.activity;
				CsvImportThread importThread = importConfig2;
				RuleList dreams = this.dreams;
				String wake_text;
				String sleep_text;
				String type_text;
				String dreams_text;
				String activity_text;
				String quality_text;
				String holes_text;
				String notes = null;
				holes = this.holes;

				try {
					int cursor = 0;

					// WAKE
					if (row.charAt(cursor) != '\"') {
						return false;
					}

					cursor += 1;
					int endquote_index = row.indexOf('\"', cursor);
					if (endquote_index == -1) {
						return false;
					}

					wake_text = row.substring(cursor, endquote_index);
					cursor = endquote_index + 1;
					// A charAt past the row's end throws IndexOutOfBoundsException, which is
					// caught below as a malformed row.
					if (row.charAt(cursor) != ',' || row.charAt(cursor + 1) != '\"') {
						return false;
					}
					cursor += 2;

					// SLEEP
					endquote_index = row.indexOf('\"', cursor);
					if (endquote_index == -1) {
						return false;
					}

					sleep_text = row.substring(cursor, endquote_index);
					cursor = endquote_index + 1;

					if (row.charAt(cursor) != ',') {
						return false;
					}
					cursor += 1;
					int nextIndex = row.indexOf(',', cursor);
					if (nextIndex == -1) {
						return false;
					}
					type_text = row.substring(cursor, nextIndex);
					cursor = nextIndex + 1;

					// DREAMS
					nextIndex = row.indexOf(',', cursor);
					if (nextIndex == -1) {
						return false;
					}
					dreams_text = row.substring(cursor, nextIndex);
					cursor = nextIndex + 1;

					// ACTIVITY
					nextIndex = row.indexOf(',', cursor);
					if (nextIndex == -1) {
						return false;
					}
					activity_text = row.substring(cursor, nextIndex);
					cursor = nextIndex + 1;

					// QUALITY
					nextIndex = row.indexOf(',', cursor);
					if (nextIndex == -1) {
						return false;
					}
					quality_text = row.substring(cursor, nextIndex);
					cursor = nextIndex + 1;

					// HOLES
					nextIndex = row.indexOf(',', cursor);
					if (nextIndex == -1) {
						return false;
					}

					holes_text = row.substring(cursor, nextIndex);
					// Skips both the comma after holes and the opening quote of the notes; the
					// check below confirms that the skipped second character is a quote and that
					// the row ends with one.
					cursor = nextIndex + 2;

					// NOTES
					endquote_index = row.length() - 1;
					if (row.charAt(nextIndex + 1) != '\"' || row.charAt(endquote_index) != '\"') {
						return false;
					}

					if (endquote_index > cursor) {
						notes = row.substring(cursor, endquote_index);
					}
				} catch (IndexOutOfBoundsException invalidIndex) {
					return false;
				}

				try {
					Date wake = parseDate(wake_text);
					Date sleep = parseDate(sleep_text);

					if (wake == null || sleep == null) {
						throw new ParseException(null, 0);
					}

					if (SleepContract.hasSleepBetween(database, sleep, wake)) {
						++duplicateCount;
						throw new ParseException(null, 0);
					}

					// TYPE
					int type = SleepUtils.parseHistoryType(type_text);

					// DREAMS
					dreams.items.clear();
					if (dreams_text.equals("GOOD_DREAM")) {
						DebtSchedule state = new DebtSchedule();
						state.state = DreamQuality.GOOD;
						state.offset = 0;

						dreams.addRule(state);
					} else {
						DebtSchedule state = new DebtSchedule();
						state.state = DreamQuality.valueOf(dreams_text);
						state.offset = 0;

						dreams.addRule(state);
					}

					// APPLY REPLACEMENTS IF APPLICABLE
					if (!importThread.aidReplacements.isEmpty()) {
						if (activity_text.contains("CUSTOM_")) {
							for (Map.Entry<String, String> entry : importThread.aidReplacements.entrySet()) {
								activity_text = activity_text.replace(entry.getKey(), entry.getValue());
							}

							while (activity_text.contains("||")) {
								activity_text = activity_text.replace("||", "|");
							}

							if (!activity_text.isEmpty() && activity_text.charAt(0) == '|') {
								if (activity_text.length() > 1) {
									activity_text = activity_text.substring(1);
								} else {
									activity_text = null;
								}
							}
						}
					}

					// ACTIVITY
					activity.load(activity_text);

					// HOLES
					holes.parse(holes_text);

					// DATABASE INSERT
					ContentValues values = new ContentValues();

					values.putNull("_id");
					values.put("sleep", sleep.getTime() / 1000L);
					values.put("wake", wake.getTime() / 1000L);
					values.put("holes", holes.toString());
					values.put("type", StringBuilders.ordinal(type));
					values.put("aid", activity.toString());
					values.put("dreams", dreams.serialize());
					// parseInt throws NumberFormatException, a subclass of
					// IllegalArgumentException, so a non-numeric quality rejects the row through
					// the catch below.
					values.put("quality", Integer.parseInt(quality_text));

					if (notes != null && !notes.isEmpty()) {
						values.put("notes", notes);
					} else {
						values.putNull("notes");
					}

					if (database.insert("sleep_history", null, values) != -1L) {
						return true;
					}
				} catch (ParseException parse) {
					// invalid or duplicate row
				} catch (IllegalArgumentException invalidValue) {
					// invalid dreams or quality value
				}

				return false;
			}

			default: {
				SelectionSet tags = this.tags;
				BedtimeLabelFormatter hindrances = this.hindrances;
				SelectionSet activity = this.activity;
				RuleList dreams2 = this.dreams;
				RuleList holes = this.holes;
				CsvImportThread importThread = importConfig2;
				String[] col = this.fields;

				// The cursor and parsing flag live in the base class and persist between rows, so
				// both are reset for each row. Each read helper clears parsing on failure, and
				// later helpers then only store null.
				parsing = true;
				cursor = 0;

				// Columns 0 to 2 are the quoted wake, sleep and bedtime; columns 3 to 9 are the
				// unquoted holes, type, dreams, activity, hindrances, tags and quality. After each
				// plain read the cursor rests on the following comma.
				readQuotedField(row, 0);
				readQuotedField(row, 1);
				readQuotedField(row, 2);
				readPlainField(row, 3);
				readPlainField(row, 4);
				readPlainField(row, 5);
				readPlainField(row, 6);
				readPlainField(row, 7);
				readPlainField(row, 8);
				readPlainField(row, 9);
				// Notes run to the row's last character, so they may contain commas or quotes.
				col[10] = null;
				// For a row ending in ,"" the cursor sits on the comma and cursor+2 is the closing
				// quote, still below the length, so the notes become empty and are stored as null.
				if (parsing && cursor + 2 < row.length() && row.charAt(cursor + 1) == '\"'
						&& row.charAt(row.length() - 1) == '\"') {
					col[10] = row.substring(cursor + 2, row.length() - 1);
				} else {
					parsing = false;
				}

				if (parsing) {
					try {
						Date wake = parseDate(col[0]);
						Date sleep2 = parseDate(col[1]);

						if (wake == null || sleep2 == null) {
							throw new ParseException(null, 0);
						}

						String bedtime_text = col[2];
						Date bedtime_time;
						// An empty bedtime column leaves bedtime null. A bedtime that fails to
						// parse, or that parses to time zero, is also written as null.
						if (bedtime_text != null && !bedtime_text.isEmpty()) {
							bedtime_time = parseDate(col[2]);
						} else {
							bedtime_time = null;
						}

						if (SleepContract.hasSleepBetween(database, sleep2, wake)) {
							duplicateCount += 1;
							throw new ParseException(null, 0);
						}

						holes.parse(col[3]);
						int type2 = SleepUtils.parseHistoryType(col[4]);
						dreams2.parse(col[5]);

						// Each list column is rewritten with its own replacement table before
						// loading.
						applyReplacements(6, importThread.aidReplacements);
						activity.load(col[6]);
						applyReplacements(7, importThread.hindranceReplacements);
						hindrances.parse(col[7]);
						applyReplacements(8, importThread.tagReplacements);
						tags.load(col[8]);

						ContentValues values = new ContentValues();

						values.putNull("_id");
						values.put("sleep", sleep2.getTime() / 1000L);
						values.put("wake", wake.getTime() / 1000L);
						if (bedtime_time == null || bedtime_time.getTime() == 0L) {
							values.putNull("bedtime");
						} else {
							values.put("bedtime", bedtime_time.getTime() / 1000L);
						}
						values.put("type", StringBuilders.ordinal(type2));
						values.put("aid", activity.toString());
						values.put("hindrances", hindrances.toString());
						values.put("tags", tags.toString());
						// Here dreams come from a parsed list written with toOrdinalString, unlike
						// the single-entry serialize form of the eight-column branch.
						values.put("dreams", dreams2.toOrdinalString());
						values.put("quality", Integer.parseInt(col[9]));
						values.put("holes", holes.toString());

						String notes = col[10];
						if (notes != null && !notes.isEmpty()) {
							values.put("notes", col[10]);
						} else {
							values.putNull("notes");
						}

						return database.insert("sleep_history", null, values) != -1L;
					} catch (NumberFormatException invalidQuality) {
						// invalid quality value
					} catch (IllegalArgumentException | IndexOutOfBoundsException invalidValue) {
						// invalid type or dreams value
					} catch (ParseException parse) {
						// invalid or duplicate row
					}
				}

				return false;
			}
		}
	}
}
