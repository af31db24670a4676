/*
 * Exports custom aids, hindrances, tags and sleep history into one CSV on a background thread,
 * written in that order. run queries the four tables and picks the output, which is either the
 * caller's Uri or a new dated file under BackupStorage.historyDir. It then hands each cursor to
 * its writer. Progress and every outcome are posted to the handler as a DialogTask or
 * ExportProgressTask carrying an int code. A section whose cursor is empty is skipped; otherwise
 * it gets a header row, one row per record and, except for history, a trailing blank line.
 */
package app.sleep;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TreeSet;

public final class CsvExportThread extends Thread {

	public final AppCompatActivity activity;
	public final Handler handler;
	public final DatabaseHelper dbHelper;
	public final ProgressDialog progressDialog;
	public final boolean notifyUser;

	/**
	 * Not final because run fills it with a file Uri when the caller passed none.
	 */
	public Uri outputUri;

	public CsvExportThread(AppCompatActivity activity, Handler handler,
			DatabaseHelper dbHelper, ProgressDialog progressDialog,
			boolean notifyUser, Uri outputUri) {

		this.activity = activity;
		this.handler = handler;
		this.dbHelper = dbHelper;
		this.progressDialog = progressDialog;
		this.notifyUser = notifyUser;
		this.outputUri = outputUri;
	}

	/**
	 * Leaves outputUri null, so run picks a new file under BackupStorage.historyDir.
	 */
	public CsvExportThread(AppCompatActivity activity, Handler handler,
			DatabaseHelper dbHelper, ProgressDialog progressDialog, boolean notifyUser) {

		this.activity = activity;
		this.handler = handler;
		this.dbHelper = dbHelper;
		this.progressDialog = progressDialog;
		this.notifyUser = notifyUser;
		this.outputUri = null;
	}

	/**
	 * An empty cursor writes nothing, not even the header. Each row posts an ExportProgressTask
	 * with the running row number 1, 2, 3… and code 1.
	 */
	public final void writeAids(Cursor cursor, BufferedOutputStream stream)
			throws IOException {

		int rowIndex = 1;

		if (!cursor.moveToFirst()) {
			return;
		}

		final int idColumn = cursor.getColumnIndex("_id");
		final int nameColumn = cursor.getColumnIndex("name");
		final int classColumn = cursor.getColumnIndex("class");

		// write column names
		stream.write(("custom_aid_id"
				+ "," + cursor.getColumnName(classColumn)
				+ "," + cursor.getColumnName(nameColumn)
				+ FormatConstants.LINE_SEPARATOR).getBytes());

		// write data
		do {
			// "%04d" pads to at least four digits: id 7 gives CUSTOM_0007, and id 12345 gives
			// CUSTOM_12345. The name is quoted but the class is not.
			final String aidKey = String.format("%s%04d",
					"CUSTOM_",
					cursor.getLong(idColumn));

			final String aidClass = cursor.getString(classColumn);
			final String aidName = cursor.getString(nameColumn);

			stream.write((aidKey + "," + aidClass + ",\"" + aidName + "\"" + FormatConstants.LINE_SEPARATOR).getBytes());

			// update progress and yield to UI thread
			handler.post(new ExportProgressTask(this, rowIndex++, 1));
			// The yield lets other threads, including the handler's, run between rows.
			Thread.yield();

		} while (cursor.moveToNext());

		// blank line to wrap up the category
		stream.write(FormatConstants.LINE_SEPARATOR.getBytes());
	}

	/**
	 * Same layout as writeAids, but each row posts a DialogTask with code 1 instead of a row
	 * number.
	 */
	public final void writeHindrances(Cursor cursor, BufferedOutputStream stream)
			throws IOException {

		if (!cursor.moveToFirst()) {
			return;
		}

		final int idColumn = cursor.getColumnIndex("_id");
		final int nameColumn = cursor.getColumnIndex("name");
		final int classColumn = cursor.getColumnIndex("class");

		// write column names
		stream.write(("custom_hindrance_id"
				+ "," + cursor.getColumnName(classColumn)
				+ "," + cursor.getColumnName(nameColumn)
				+ FormatConstants.LINE_SEPARATOR).getBytes());

		// write data
		do {
			final String hindranceKey = String.format("%s%04d",
					"CUSTOM_", cursor.getLong(idColumn));
			final String hindranceClass = cursor.getString(classColumn);
			final String hindranceName = cursor.getString(nameColumn);

			stream.write((hindranceKey
					+ "," + hindranceClass
					+ ",\"" + hindranceName
					+ "\"" + FormatConstants.LINE_SEPARATOR).getBytes());

			// update counter and yield to UI thread
			handler.post(new DialogTask(this, 1));
			Thread.yield();

		} while (cursor.moveToNext());

		// blank line to wrap up the category
		stream.write(FormatConstants.LINE_SEPARATOR.getBytes());
	}

	/**
	 * Tags have no class column, so each row is only the key and the quoted name; each row posts
	 * code 7.
	 */
	public final void writeTags(Cursor cursor, BufferedOutputStream stream)
			throws IOException {

		if (!cursor.moveToFirst()) {
			return;
		}

		final int idColumn = cursor.getColumnIndex("_id");
		final int nameColumn = cursor.getColumnIndex("name");

		// write column names
		stream.write(("custom_tag_id"
				+ "," + cursor.getColumnName(nameColumn)
				+ FormatConstants.LINE_SEPARATOR).getBytes());

		// write data
		do {
			final String tagKey = String.format("%s%04d",
					"CUSTOM_", cursor.getLong(idColumn));
			final String tagName = cursor.getString(nameColumn);

			stream.write((tagKey + ",\"" + tagName + "\"" + FormatConstants.LINE_SEPARATOR).getBytes());

			// update counter and yield to UI thread
			handler.post(new DialogTask(this, 7));
			Thread.yield();

		} while (cursor.moveToNext());

		// blank line to wrap up the category
		stream.write(FormatConstants.LINE_SEPARATOR.getBytes());
	}

	/**
	 * All the work runs inside a catch of Throwable that rethrows through sneakyThrow. This lets
	 * an IOException from the writes reach run's catch blocks, although this method declares none.
	 * The output columns are reordered from the query: wake, sleep, bedtime, holes, type, dreams,
	 * aid, hindrances, tags, quality, notes. No blank line follows this section.
	 */
	public final void writeSleepHistory(Cursor cursor, BufferedOutputStream stream) {

		try {
			if (!cursor.moveToFirst()) {
				return;
			}

			final int bedtimeColumn = cursor.getColumnIndex("bedtime");
			final int wakeColumn = cursor.getColumnIndex("wake");
			final int fallAsleepColumn = cursor.getColumnIndex("sleep");
			final int categoryColumn = cursor.getColumnIndex("type");
			final int dreamsColumn = cursor.getColumnIndex("dreams");
			final int aidColumn = cursor.getColumnIndex("aid");
			final int hindranceColumn = cursor.getColumnIndex("hindrances");
			final int tagColumn = cursor.getColumnIndex("tags");
			final int qualityColumn = cursor.getColumnIndex("quality");
			final int sleepHolesColumn = cursor.getColumnIndex("holes");
			final int notesColumn = cursor.getColumnIndex("notes");

			final Calendar calendar = Calendar.getInstance();
			// Minute precision with a numeric zone offset, using the default time zone and a US
			// locale so the digits don't vary by device language.
			final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mmZ",
					FormatConstants.LOCALE_US);
			// The stored type value indexes this array. A mapped 1 writes NIGHT_SLEEP, a mapped 2
			// writes NAP, and an index past the end also writes NIGHT_SLEEP. Any other mapped
			// value throws out of this method.
			final int[] sleepTypes = util.StringBuilders.values(2);

			final Context context = activity.getApplicationContext();
			final TreeSet<Sound> aidSet = new TreeSet<Sound>(Sound.comparator);
			final TreeSet<PresetItem> hindranceSet = new TreeSet<PresetItem>(PresetItem.NAME_ORDER);
			final TreeSet<Aid> tagSet = new TreeSet<Aid>(Aid.NAME_ORDER);
			// One RuleList and three TreeSets are reused across rows; each set is cleared before
			// its row is parsed.
			final RuleList rules = new RuleList(0);

			stream.write((cursor.getColumnName(wakeColumn)
					+ "," + cursor.getColumnName(fallAsleepColumn)
					+ "," + cursor.getColumnName(bedtimeColumn)
					+ "," + cursor.getColumnName(sleepHolesColumn)
					+ "," + cursor.getColumnName(categoryColumn)
					+ "," + cursor.getColumnName(dreamsColumn)
					+ "," + cursor.getColumnName(aidColumn)
					+ "," + cursor.getColumnName(hindranceColumn)
					+ "," + cursor.getColumnName(tagColumn)
					+ "," + cursor.getColumnName(qualityColumn)
					+ "," + cursor.getColumnName(notesColumn)
					+ FormatConstants.LINE_SEPARATOR).getBytes());

			// write data
			do {
				String notes;

				// wake
				calendar.setTimeInMillis(
						cursor.getLong(wakeColumn) * 1000L);
				stream.write(("\"" + dateFormat.format(calendar.getTime()) + "\"").getBytes());

				stream.write(',');
				// fall asleep
				calendar.setTimeInMillis(
						cursor.getLong(fallAsleepColumn) * 1000L);
				stream.write(("\"" + dateFormat.format(calendar.getTime()) + "\"").getBytes());

				stream.write(',');
				// bedtime
				if (!cursor.isNull(bedtimeColumn)) {
					calendar.setTimeInMillis(
							cursor.getLong(bedtimeColumn) * 1000L);
					stream.write(("\"" + dateFormat.format(calendar.getTime()) + "\"").getBytes());
				}
				else {
					// A null bedtime is written as an empty quoted field, while a null holes value
					// below leaves the field fully empty.
					stream.write('\"');
					stream.write('\"');
				}

				stream.write(',');
				// sleep holes
				if (!cursor.isNull(sleepHolesColumn)) {
					stream.write(cursor.getString(sleepHolesColumn).getBytes());
				}

				stream.write(',');
				// sleep type
				try {
					final int sleepType = sleepTypes[cursor.getInt(categoryColumn)];
					final String typeName;

					if (sleepType == 1) {
						typeName = "NIGHT_SLEEP";
					}
					else if (sleepType == 2) {
						typeName = "NAP";
					}
					else {
						throw new NullPointerException();
					}

					stream.write(typeName.getBytes());
				}
				catch (ArrayIndexOutOfBoundsException exception) {
					stream.write("NIGHT_SLEEP".getBytes());
				}

				stream.write(',');
				// dreams
				rules.parse(cursor.getString(dreamsColumn));
				stream.write(rules.serialize().getBytes());

				stream.write(',');
				// aids
				final String serializedAids = cursor.getString(aidColumn);
				aidSet.clear();

				if (serializedAids != null) {
					// The list is split on '|', which is escaped because split takes a regex.
					// Entries that parse to null are dropped. The TreeSet orders entries by
					// Sound.comparator and keeps only one of any entries that the comparator ranks
					// equal.
					for (String serializedAid : serializedAids.split("\\|")) {
						final Sound sound = Sound.parse(context, serializedAid);
						if (sound != null) {
							aidSet.add(sound);
						}
					}
				}

				final String serializedSounds;
				// A null column and a list with no parsable entry both come out as NONE.
				if (!aidSet.isEmpty()) {
					final StringBuilder builder = new StringBuilder();
					for (final Sound sound : aidSet) {
						if (builder.length() > 0) {
							builder.append('|');
						}
						builder.append(sound.getKey());
					}

					serializedSounds = builder.toString();
				}
				else {
					serializedSounds = "NONE";
				}

				stream.write(serializedSounds.getBytes());

				stream.write(',');
				// hindrances
				final String serializedHindrances = cursor.getString(hindranceColumn);
				hindranceSet.clear();
				if (serializedHindrances != null) {
					for (String serialized : serializedHindrances.split("\\|")) {
						// Same handling as aids, sorted by PresetItem.NAME_ORDER and written with
						// getStorageName.
						final PresetItem hindrance = PresetItem.parse(context, serialized);
						if (hindrance != null) {
							hindranceSet.add(hindrance);
						}
					}
				}

				final String serializedHindrances2;
				if (!hindranceSet.isEmpty()) {
					final StringBuilder builder = new StringBuilder();
					for (PresetItem hindrance : hindranceSet) {
						if (builder.length() > 0) {
							builder.append('|');
						}
						builder.append(hindrance.getStorageName());
					}

					serializedHindrances2 = builder.toString();
				}
				else {
					serializedHindrances2 = "NONE";
				}

				stream.write(serializedHindrances2.getBytes());

				stream.write(',');
				// tags
				final String serializedTags = cursor.getString(tagColumn);
				tagSet.clear();
				if (serializedTags != null) {
					for (String serialized : serializedTags.split("\\|")) {
						// Same handling again for tags, sorted by Aid.NAME_ORDER and written with
						// toDisplayKey.
						final Aid tag = Aid.parse(context, serialized);
						if (tag != null) {
							tagSet.add(tag);
						}
					}
				}

				final String serializedTags2;
				if (!tagSet.isEmpty()) {
					final StringBuilder builder = new StringBuilder();

					for (Aid aid : tagSet) {
						if (builder.length() > 0) {
							builder.append('|');
						}
						builder.append(aid.toDisplayKey());
					}

					serializedTags2 = builder.toString();
				}
				else {
					serializedTags2 = "NONE";
				}

				stream.write(serializedTags2.getBytes());

				stream.write(',');
				// quality
				stream.write(("" + cursor.getInt(qualityColumn)).getBytes());

				stream.write(',');
				// notes
				if (!cursor.isNull(notesColumn)) {
					// A null note becomes an empty quoted field.
					notes = "\"" + cursor.getString(notesColumn) + "\"";
				}
				else {
					notes = "\"\"";
				}

				stream.write(notes.getBytes());

				// terminal newline
				stream.write(FormatConstants.LINE_SEPARATOR.getBytes());

				// update counter and yield to UI thread
				handler.post(new DialogTask(this, 8));
				Thread.yield();

			} while (cursor.moveToNext());
		}
		catch (Throwable throwable) {
			// sneakyThrow never returns; the throw keyword is there only for the compiler.
			throw sneakyThrow(throwable);
		}
	}

	/**
	 * The four queries read whole tables. History is ordered newest first by turning the sleep
	 * seconds into a date with datetime(…, 'unixepoch').
	 */
	@Override
	public final void run() {
		int fileCount = 0;
		final SQLiteDatabase db = dbHelper.getReadableDatabase();
		final Cursor aidCursor = db.query(
				"custom_aids", SleepContract.aidColumns,
				null, null, null, null,
				"name ASC");

		final Cursor hindranceCursor = db.query(
				"custom_hindrances", SleepContract.hindranceColumns,
				null, null, null, null,
				"name ASC");

		final Cursor tagCursor = db.query(
				"custom_tags", SleepContract.nameColumns,
				null, null, null, null,
				"name ASC");

		final Cursor historyCursor = db.query(
				"sleep_history", SleepContract.historyColumns,
				null, null, null, null,
				"datetime(sleep, 'unixepoch') DESC");

		// When all four tables are empty, code 0 is posted and no output is chosen or created.
		if (historyCursor.getCount() == 0 && aidCursor.getCount() == 0 &&
				hindranceCursor.getCount() == 0 && tagCursor.getCount() == 0) {

			handler.post(new DialogTask(this, 0));
			aidCursor.close();
			hindranceCursor.close();
			tagCursor.close();
			historyCursor.close();
			db.close();

			return;
		}

		// The sum is posted once, with code 0, before any writing: 3 aids, 2 tags and 10 history
		// rows give 15.
		final int totalCount = historyCursor.getCount()
				+ tagCursor.getCount()
				+ hindranceCursor.getCount()
				+ aidCursor.getCount();

		// start counter
		handler.post(new ExportProgressTask(this, totalCount, 0));

		if (outputUri == null) {
			// check media state
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				handler.post(new DialogTask(this, 3));

				aidCursor.close();
				hindranceCursor.close();
				tagCursor.close();
				historyCursor.close();
				db.close();

				return;
			}

			final File dataDir = BackupStorage.historyDir;

			if (!dataDir.exists()) {
				if (!dataDir.mkdirs()) {
					handler.post(new DialogTask(this, 2));

					aidCursor.close();
					hindranceCursor.close();
					tagCursor.close();
					historyCursor.close();
					db.close();

					return;
				}
			}

			final Calendar calendar = Calendar.getInstance();

			// fileCount starts at 0 on each run, so names are tried as …1.csv, …2.csv and so on
			// until one does not exist. MONTH is zero-based, hence the + 1. The loop has no upper
			// bound.
			do {
				final String fileName = String.format(Locale.US, "sleep_history_%d-%02d-%02d.%d.csv",
						calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
						calendar.get(Calendar.DAY_OF_MONTH), ++fileCount);

				final File file = new File(dataDir, fileName);

				if (!file.exists()) {
					outputUri = Uri.fromFile(file);
					break;
				}
			} while (true);
		}

		ParcelFileDescriptor fd = null;
		BufferedOutputStream stream = null;

		try {
			// Opening through the content resolver in "w" mode handles both the file Uri built
			// above and a content Uri from the caller.
			fd = activity.getContentResolver().openFileDescriptor(
					outputUri, "w");

			stream = new BufferedOutputStream(
					new FileOutputStream(fd.getFileDescriptor()));

			// The order of these calls fixes the order of the sections in the file.
			writeAids(aidCursor, stream);
			writeHindrances(hindranceCursor, stream);
			writeTags(tagCursor, stream);
			writeSleepHistory(historyCursor, stream);

			stream.flush();
			stream.close();
			fd.close();

			// Code 4 is posted only after every section is written and the stream and descriptor
			// are closed.
			handler.post(new DialogTask(this, 4));
		}
		catch (FileNotFoundException exception) {

			// FileNotFoundException is a subclass of IOException, so it must be caught first. It
			// posts 5, and any other I/O error posts 6.
			handler.post(new DialogTask(this, 5));
		}
		catch (IOException exception) {

			handler.post(new DialogTask(this, 6));
		}
		finally {
			// If a write threw, the stream and descriptor are still open here. closeQuietly skips
			// null and swallows close errors, so the cursor and database closes below still run.
			closeQuietly(stream);
			closeQuietly(fd);

			// Cursors and the database are closed on every path, including after a failure.
			aidCursor.close();
			hindranceCursor.close();
			tagCursor.close();
			historyCursor.close();
			db.close();
		}
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		}
		catch (IOException ignored) {
		}
	}

	// rethrows checked exceptions from the writes without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// At the call site T is inferred as RuntimeException, so no throws clause is needed. The
		// unchecked cast is erased, so the original exception object is thrown unchanged.
		throw (T) thrown;
	}
}
