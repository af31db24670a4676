/*
 * Robolectric tests for the data transfer paths, driven the way the app's screens start them. CSV
 * export runs CsvExportThread into a file. CSV import launches ImportCSVActivity with a VIEW
 * intent and waits for its progress bar to reach 100. SleepBot import runs SleepBotImportThread on
 * a file whose name carries a date. Worker threads are joined, and then the tests wait for the
 * progress dialog to close, because results are posted back through the main-looper handler. Rows
 * are compared as flattened strings from rows, so a whole table can be checked in a single
 * assertEquals.
 */
package app.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rennotec.android.applications.sleepmeter.ImportCSVActivity;
import com.rennotec.android.applications.sleepmeter.free.Sleepmeter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The CSV export, the CSV import by intent, the SleepBot import and the database backup, run as their screens start them. */
@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The worker threads receive this main-looper handler and post their UI updates through it,
     * which is why tests wait after join.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @After
    public void closeDatabase() {
        TestData.closeDatabase();
    }

    /** A host showing the import/export screen's views (the snackbar anchors). */
    private static AppCompatActivity screen() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The layout supplies the views the snackbar anchors to; without them there is no
        // snackbar_text to read after export.
        activity.setContentView(R.layout.fragment_import_export);
        return activity;
    }

    /**
     * Flattens every result row to "v1;v2;...;", writing NULL for SQL nulls, so tables compare as
     * lists. For example, a row (1710284400, "ok") becomes "1710284400;ok;".
     */
    private List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = DatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.append(c.isNull(i) ? "NULL" : c.getString(i)).append(';');
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /**
     * Creates the parent directories first, then overwrites the file with text using FileWriter's
     * default charset.
     */
    private static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    /**
     * Checks that the manifest routes a text/csv VIEW intent to ImportCSVActivity, then launches
     * it with that intent. The import counts as done only when the progress bar reads 100 and a
     * status message has been set.
     */
    private ImportCSVActivity importByIntent(File file) throws InterruptedException {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/csv");
        assertEquals(ImportCSVActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        ImportCSVActivity activity = Robolectric.buildActivity(ImportCSVActivity.class, view).setup().get();
        TestData.await(() -> activity.progressBar.getProgress() == 100 && !activity.statusText.getText().toString().isEmpty());
        return activity;
    }

    /**
     * Writes every history column directly. A null bedtime, aid, dreams or notes is stored as SQL
     * NULL, which the rows helper prints as NULL. The new id is taken from the URI's last path
     * segment.
     */
    private long insertHistory(long sleep, long wake, Long bedtime, int type, String aid, String hindrances,
            String tags, String dreams, int quality, String holes, String notes) {
        ContentValues v = new ContentValues();
        v.put("sleep", sleep);
        v.put("wake", wake);
        v.put("bedtime", bedtime);
        v.put("type", type);
        v.put("aid", aid);
        v.put("hindrances", hindrances);
        v.put("tags", tags);
        v.put("dreams", dreams);
        v.put("quality", quality);
        v.put("holes", holes);
        v.put("notes", notes);
        return Long.parseLong(context.getContentResolver().insert(SleepContract.getHistoryUri(context), v).getLastPathSegment());
    }

    @Test
    public void csvExportReadBackByTheImportGivesTheSameRows() throws Exception {
        // Without data the activity only names the built-in entries (as the app does at start).
        Robolectric.buildActivity(ImportCSVActivity.class).create();
        // One custom entry of each kind, stored with id 2 (the first row of each table is gone).
        String[] tables = {"custom_aids", "custom_hindrances", "custom_tags"};
        // The URIs and classes line up by index with tables and with the name array below.
        Uri[] uris = {SleepContract.getCustomAidsUri(context), SleepContract.getCustomHindrancesUri(context),
                SleepContract.getCustomTagsUri(context)};
        // Aids and hindrances carry a category name; tags have no class, hence null.
        String[] classes = {AidCategory.BEVERAGE.name(), Category.NOISE.name(), null};
        for (int i = 0; i < 3; i++) {
            // Inserting "Spare" and deleting it at once uses up id 1, so the real entry inserted
            // next gets id 2.
            context.getContentResolver().delete(TestData.insertName(context, uris[i], "Spare", classes[i]), null, null);
            TestData.insertName(context, uris[i], new String[] {"Warm milk", "Mosquito", "Festival"}[i], classes[i]);
        }
        // Each selection joins one built-in entry and the custom entry with id 2 by "|", so the
        // exported row must refer to custom ids.
        SelectionSet aids = new SelectionSet(0, context, SleepAid.MELATONIN.code + "|" + Sound.formatCustomId(2));
        SelectionSet tags = new SelectionSet(1, context, "HOTEL|" + Aid.formatId(2));
        labels.BedtimeLabelFormatter hindrances = new labels.BedtimeLabelFormatter(context,
                Hindrance.STORM.ordinal() + "|" + PresetItem.formatId(2));
        String dreams = new RuleList("GOOD:0:FLYING|NEUTRAL:30", 0).toOrdinalString();
        // Two items per selection prove that both the built-in and the custom part were parsed.
        assertEquals(6, aids.items.size() + tags.items.size() + hindrances.items.size());
        long night = 1_700_000_040L;
        // The first row fills every column: bedtime 1800 s before sleep, two holes, and notes with
        // a comma and quotes that CSV must escape.
        insertHistory(night, night + 8 * 3600, night - 1800, 0, aids.toString(), hindrances.toString(),
                tags.toString(), dreams, 4, "30-45|120-130", "woke twice, \"slept\" well");
        // A second night one day (86400 s) later, with a null bedtime, empty aid and hindrances,
        // and null dreams and notes.
        insertHistory(night + 86400, night + 86400 + 7 * 3600, null, 0, "", "", tags.toString(), null, 3, "", null);
        // A 1800 s nap (type 1) 14 h after the first night. Ordering by sleep therefore places it
        // between the two nights.
        insertHistory(night + 50400, night + 52200, null, 1, aids.toString(), "", "", null, 5, "", "nap");
        String history = "SELECT bedtime, sleep, wake, type, aid, hindrances, tags, dreams, quality, holes, notes"
                + " FROM sleep_history ORDER BY sleep";
        List<String> before = rows(history);
        // Tags have no class column, so NULL is selected in its place to keep three columns in the
        // union.
        List<String> customBefore = rows("SELECT name, class FROM custom_aids UNION ALL SELECT name, class FROM"
                + " custom_hindrances UNION ALL SELECT name, NULL FROM custom_tags");

        // Export as the screen's CSV export button does after the document picker.
        AppCompatActivity screen = screen();
        File file = new File(BackupStorage.historyDir, "sleep_history_export.csv");
        file.getParentFile().mkdirs();
        // The dialog is shown before the thread starts; its dismissal is the signal that the
        // export's posted work has finished.
        ProgressDialog progress = new ProgressDialog(screen);
        progress.show();
        CsvExportThread export = new CsvExportThread(screen, handler, DatabaseHelper.getInstance(context), progress,
                false, Uri.fromFile(file));
        // join only waits for the thread's own work; the result still arrives through the handler,
        // hence the await below.
        export.start();
        export.join();
        TestData.await(() -> !progress.isShowing());
        assertEquals(context.getString(R.string.export_message_success),
                ((TextView) screen.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());

        // Into an empty history: the custom entries get id 1, and the rows name them so.
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        // Clearing sqlite_sequence resets SQLite's AUTOINCREMENT counters, so the re-imported
        // custom entries start again at id 1.
        for (String table : new String[] {"sleep_history", "custom_aids", "custom_hindrances", "custom_tags", "sqlite_sequence"}) {
            db.delete(table, null, null);
        }
        ImportCSVActivity activity = importByIntent(file);
        assertEquals(context.getString(R.string.sleep_import_progress_end_message), activity.statusText.getText().toString());
        // After importing the three exported rows, the first step's indicator shows 3 in its first
        // value and 0 in its third.
        assertEquals("3", activity.step1Indicator.valueOne.getText().toString());
        assertEquals("0", activity.step1Indicator.valueThree.getText().toString());
        // Custom names and classes come back exactly as exported, in the same order.
        assertEquals(customBefore, rows("SELECT name, class FROM custom_aids UNION ALL SELECT name, class FROM"
                + " custom_hindrances UNION ALL SELECT name, NULL FROM custom_tags"));
        List<String> expected = new ArrayList<>();
        // Custom entries now have id 1, so each value that named c0002 must name c0001, with every
        // other column unchanged.
        for (String row : before) {
            expected.add(row.replace("c0002", "c0001"));
        }
        assertEquals(expected, rows(history));

        // The same file again: every row is already there.
        importByIntent(file);
        assertEquals(expected, rows(history));
    }

    @Test
    public void csvImportOfAnUnknownLayoutAddsNothing() throws Exception {
        // A semicolon file whose header names none of the export's columns. The import reports
        // failure and stores nothing.
        File file = write(new File(BackupStorage.historyDir, "other.csv"), "day;start;end\n2024-01-02;23:00;07:00\n");
        ImportCSVActivity activity = importByIntent(file);
        assertEquals(context.getString(R.string.sleep_import_progress_failed_message), activity.statusText.getText().toString());
        assertTrue(rows("SELECT _id FROM sleep_history").isEmpty());
    }

    @Test
    public void csvRowsWithAnUnknownDreamAreSkippedAndTheImportGoesOn() throws Exception {
        // Two lines differ in their dreams value. WEIRD is not a known dream, so only the second
        // line's row should survive.
        File file = write(new File(BackupStorage.historyDir, "eight.csv"), "wake,sleep,type,dreams,aid,quality,holes,notes\n"
                + "\"2024-03-12 07:00+0000\",\"2024-03-11 23:00+0000\",NIGHT_SLEEP,WEIRD,,5,,\"\"\n"
                + "\"2024-03-13 07:00+0000\",\"2024-03-12 23:00+0000\",NIGHT_SLEEP,GOOD,,5,,\"ok\"\n");
        ImportCSVActivity activity = importByIntent(file);
        assertEquals(context.getString(R.string.sleep_import_progress_end_message), activity.statusText.getText().toString());
        // Only the second line's sleep time, in epoch seconds, and its "ok" note are stored, which
        // shows the import went on past the bad line.
        assertEquals(List.of("1710284400;ok;"), rows("SELECT sleep, notes FROM sleep_history"));
    }

    private File sleepBotFile(String text) throws IOException {
        // The name's date fields and export time tell the date order (MM_DD_YY).
        Calendar exported = Calendar.getInstance();
        exported.clear();
        exported.set(2024, Calendar.MARCH, 14, 12, 0);
        return write(new File(BackupStorage.documentsDir, "SleepBot/Exports/03_14_24_" + exported.getTimeInMillis() + ".csv"), text);
    }

    /**
     * Shows the progress dialog on a fresh screen, runs the importer to completion, then waits for
     * the dialog to close. It returns the thread so its result can be read.
     */
    private SleepBotImportThread sleepBotImport(File file, ProgressDialog progress) throws InterruptedException {
        // As the SleepBot button's file list starts it.
        progress.show();
        SleepBotImportThread importer = new SleepBotImportThread(file, screen(), handler, DatabaseHelper.getInstance(context), progress);
        importer.start();
        importer.join();
        TestData.await(() -> !progress.isShowing());
        return importer;
    }

    @Test
    public void sleepBotCsvImports() throws Exception {
        // The header, a night line, a nap line and a malformed line. Only the two well-formed
        // lines may be stored.
        File file = sleepBotFile("Date, Sleep Time, Wake Time, Hours,Note\n"
                + "03/12/24,23:10,07:05,7.92,late dinner\n03/13/24,14:00,14:40,0.67,\nnot a line\n");
        sleepBotImport(file, new ProgressDialog(screen()));
        // The final alert carries the success-without-duplicates message.
        assertEquals(context.getString(R.string.link_success_nodup),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The line's date is taken as the wake day, so the 23:10 sleep lands on the evening
        // before, while the 14:00 nap stays on its own day.
        Calendar bed = Calendar.getInstance();
        bed.clear();
        bed.set(2024, Calendar.MARCH, 11, 23, 10);
        long sleep = bed.getTimeInMillis() / 1000;
        bed.set(2024, Calendar.MARCH, 13, 14, 0);
        long nap = bed.getTimeInMillis() / 1000;
        // The night lasts 7 h 55 min (28_500 s) as type 0, and the nap lasts 40 min (2400 s) as
        // type 1. Both get quality 5, and the nap's empty note becomes NULL.
        assertEquals(List.of(sleep + ";" + (sleep + 7 * 3600 + 55 * 60) + ";0;5;late dinner;",
                        nap + ";" + (nap + 40 * 60) + ";1;5;NULL;"),
                rows("SELECT sleep, wake, type, quality, notes FROM sleep_history ORDER BY sleep"));
    }

    @Test
    public void sleepBotFileWithoutAnExportTimeTakesItsDateOrderFromTheLines() throws Exception {
        // Year, month, day: the day runs past 12.
        StringBuilder text = new StringBuilder("Date, Sleep Time, Wake Time, Hours,Note\n");
        // Twelve lines with day values 13 to 24, which cannot be months, so the day must be the
        // third field.
        for (int day = 13; day <= 24; day++) {
            text.append("24/03/").append(day).append(",23:00,07:00,8.00,\n");
        }
        // This name has no export time after its date fields, so the date order must come from the
        // lines themselves.
        File file = write(new File(BackupStorage.documentsDir, "SleepBot/Exports/24_03_24_copy.csv"), text.toString());
        assertEquals(3, sleepBotImport(file, new ProgressDialog(screen())).result);
        // All twelve lines are stored, one row per line.
        assertEquals(List.of("12;"), rows("SELECT COUNT(*) FROM sleep_history"));
    }

    @Test
    public void emptySleepBotFileIsReportedAsUnreadable() throws Exception {
        // An empty file, even with a valid name, gives the parse-failed toast and adds no rows.
        sleepBotImport(sleepBotFile(""), new ProgressDialog(screen()));
        assertEquals(context.getString(R.string.link_parse_failed_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("0;"), rows("SELECT COUNT(*) FROM sleep_history"));
    }

    @Test
    public void backupFromTheScreenWritesACopyOfTheDatabaseThatOpens() throws Exception {
        // One stored row with sleep 1600, wake 30000 and quality 7, the values the backup must
        // contain.
        TestData.insertRecord(context, 1000, 1600, 30000, 0, null, null, null, null, null, 7);
        Sleepmeter activity = Robolectric.buildActivity(Sleepmeter.class).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_import_export));
        // Idling commits the fragment transaction, so the import/export screen's backup button
        // exists before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.section8_export_backup_database).performClick();

        // The backup goes where the user picks in the system's document picker.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        // The file is created in advance and its URI is returned as the picker's result, so the
        // backup writes into it.
        File copy = new File(context.getCacheDir(), "backup.sqlite");
        copy.createNewFile();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(copy)));
        // Receiving the result starts the backup behind a progress dialog; its dismissal marks the
        // end of the copy.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        TestData.await(() -> !progress.isShowing());

        // Opening the copy read-only as SQLite and reading the row back proves it is a working
        // database, not just a file of bytes.
        SQLiteDatabase backup = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = backup.rawQuery("SELECT sleep, wake, quality FROM sleep_history", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1600, c.getLong(0));
            assertEquals(30000, c.getLong(1));
            assertEquals(7, c.getInt(2));
        }
        backup.close();
    }
}
