/*
 * Tests the statistics screen and the history-deletion task against small histories written with
 * TestData. StatisticsFragment computes on a background thread and posts results to the main
 * looper, so each check first joins that thread and drains the looper through finish. Rows are
 * read by building each adapter view and turning it into "title=value" text, headers with an empty
 * value, so checks can find a row by its title or by its place after a header. The period choice,
 * group collapsing, help and report export are driven through the fragment's own views and menu
 * handler.
 */
package app.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import dialogs.HelpDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The statistics screen over a small history; the history deleted from the import/export screen. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        TestData.closeDatabase();
    }

    private static AppCompatActivity host(androidx.fragment.app.Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // add rather than replace, since the content view is empty when the activity starts.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** Waits for a SleepDataTask, then runs what it posted to the main thread. */
    private static void finish(Thread task) throws InterruptedException {
        // A null thread means nothing to wait for, but the looper is still drained.
        if (task != null) {
            task.join();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every row and group header as "title=value", in the order shown (headers have no value). */
    private static java.util.List<String> rows(StatisticsFragment fragment) {
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < fragment.rowAdapter.getCount(); i++) {
            View v = fragment.rowAdapter.getView(i, null, fragment.listView);
            // View type 0 is a value row with two texts; any other type is read as a group header.
            if (fragment.rowAdapter.getItemViewType(i) == 0) {
                rows.add(((TextView) v.findViewById(R.id.text1)).getText().toString().trim() + "="
                        + ((TextView) v.findViewById(R.id.text2)).getText());
            } else {
                rows.add(((TextView) v.findViewById(R.id.statistics_header_title)).getText() + "=");
            }
        }
        return rows;
    }

    /** The value shown in the row with this title ("" when the row is not in the list). */
    private static String row(StatisticsFragment fragment, String title) {
        // Matching on the title plus "=" keeps a longer title that merely begins with the same
        // words from matching; the first match wins.
        return rows(fragment).stream().filter(r -> r.startsWith(title + "=")).findFirst()
                .map(r -> r.substring(title.length() + 1)).orElse("");
    }

    /** Seconds since the epoch of the hour and minute, days before today. */
    private static long ago(int days, int hour, int minute) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DAY_OF_YEAR, -days);
        c.set(java.util.Calendar.HOUR_OF_DAY, hour);
        c.set(java.util.Calendar.MINUTE, minute);
        // Whole minutes in seconds: the division drops seconds and milliseconds, so 12:34:56.789
        // becomes 12:34:00.
        return c.getTimeInMillis() / 60000L * 60L;
    }

    private String string(int id) {
        return context.getString(id);
    }

    @Test
    public void rowsShowTheHistoryForThePeriodGroupsCollapseHelpOpensAndTheReportIsShared() throws Exception {
        // Nights of 600, 420 and 540 minutes; one aid on the oldest, a hindrance on the two others.
        TestData.insertRecord(context, ago(20, 20, 50), ago(20, 21, 0), ago(19, 7, 0), 0, null,
                "MELATONIN", null, null, null, 3);
        TestData.insertRecord(context, ago(3, 22, 50), ago(3, 23, 0), ago(2, 6, 0), 0, null,
                null, "DOG_BARKING", null, null, 3);
        TestData.insertRecord(context, ago(2, 21, 50), ago(2, 22, 0), ago(1, 7, 0), 0, null,
                null, "DOG_BARKING", null, null, 4);
        TestData.setupResolution(context);
        StatisticsFragment fragment = new StatisticsFragment();
        AppCompatActivity activity = host(fragment);
        finish(fragment.computeThread);

        String mean = string(R.string.stats_duration_mean) + ":";
        assertEquals("3", row(fragment, string(R.string.stats_records)));
        // (600 + 420 + 540) / 3 = 520 minutes, shown as 8:40; the aid on 1 of 3 nights gives 3.0,
        // the hindrance on 2 of 3 gives 1.5.
        assertEquals("8:40", row(fragment, mean));
        assertEquals("1 in every 3.0 nights", row(fragment, string(R.string.stats_aid_any)));
        assertEquals("1 in every 1.5 nights", row(fragment, string(R.string.stats_hindrance_any)));

        // The last 7 days: the two recent nights.
        fragment.relativePeriodSpinner.setSelection(1);
        // The spinner's selection callback is posted, so the looper runs it first; it starts a new
        // compute thread that finish then waits for.
        shadowOf(Looper.getMainLooper()).idle();
        finish(fragment.computeThread);
        assertEquals("7", fragment.settings.prefs.getString("StatisticsPeriod", "0"));
        assertEquals("2", row(fragment, string(R.string.stats_records)));
        assertEquals("8:00", row(fragment, mean));
        assertEquals("Never", row(fragment, string(R.string.stats_aid_any)));

        // The nightly group collapses with its header's button, and stays so.
        int rows = fragment.rowAdapter.getCount();
        for (int i = 0; i < rows; i++) {
            View v = fragment.rowAdapter.getView(i, null, fragment.listView);
            TextView title = v.findViewById(R.id.statistics_header_title);
            if (title != null && title.getText().toString().equals(string(R.string.stats_nightly_pattern_header))) {
                // The header is collapsed by its expand button; the loop stops at the first
                // matching header.
                v.findViewById(R.id.statistics_expand_button).performClick();
                // Its help is the header's information button.
                v.findViewById(R.id.statistics_main_action_area).performClick();
                break;
            }
        }
        // Collapsing the group hides its 15 rows; the state is kept in a preferences file of its
        // own under the header's name.
        assertEquals(rows - 15, fragment.rowAdapter.getCount());
        assertTrue(activity.getSharedPreferences("sleepmeter.statistics.collapse", 0)
                .getBoolean("stats_nightly_pattern_header", false));
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals(string(R.string.help_nightly_sleep_pattern),
                ((TextView) info.findViewById(android.R.id.message)).getText().toString());
        info.dismiss();

        // The help item adds a HelpDialog; its transaction is pending until
        // executePendingTransactions runs it.
        assertTrue(fragment.onOptionsItemSelected(new RoboMenuItem(R.id.statistics_menu_help)));
        fragment.getParentFragmentManager().executePendingTransactions();
        assertTrue(fragment.getParentFragmentManager().getFragments().stream().anyMatch(f -> f instanceof HelpDialog));

        // The report: a file with the period and the rows, shared through the file provider. (On a
        // device the public Documents folder lies in the external storage; here it is put there.)
        ShadowEnvironment.setExternalStorageDirectory(BackupStorage.documentsDir.getParentFile().toPath());
        assertTrue(fragment.onOptionsItemSelected(new RoboMenuItem(R.id.statistics_menu_export)));
        // The export runs on exportThread, then posts the share intent and closes its progress
        // dialog.
        finish(fragment.exportThread);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(context.getPackageName() + ".fileprovider", stream.getAuthority());
        // The shared URI's last segment is the report's file name in the history folder.
        File report = new File(BackupStorage.historyDir, stream.getLastPathSegment());
        String html = new String(Files.readAllBytes(report.toPath()), "UTF-8");
        assertTrue(html.contains("Last 7 days"));
        assertTrue(html.contains(string(R.string.stats_records) + "</td><td class=\"td-result td-result-NORMAL\">2</td>"));
        // The collapsed group is left out.
        assertFalse(html.contains(string(R.string.stats_nightly_pattern_header)));
        // The newest dialog is the export's progress dialog, which must be closed once the report
        // is shared.
        assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
    }

    @Test
    public void groupRowsAreLabelledWithTheirFigures() throws Exception {
        // Nights of 600 and 480 minutes, 10 and 30 minutes to fall asleep, with an aid, a
        // hindrance and a tag; a night without any of them.
        TestData.insertRecord(context, ago(4, 20, 50), ago(4, 21, 0), ago(3, 7, 0), 0, null,
                "MELATONIN", "DOG_BARKING", "HOTEL", null, 3);
        TestData.insertRecord(context, ago(3, 22, 30), ago(3, 23, 0), ago(2, 7, 0), 0, null,
                "MELATONIN", "DOG_BARKING", "HOTEL", null, 4);
        TestData.insertRecord(context, ago(2, 22, 0), ago(2, 22, 20), ago(1, 7, 0), 0, null,
                null, null, null, null, 4);
        TestData.setupResolution(context);
        StatisticsFragment fragment = new StatisticsFragment();
        host(fragment);
        finish(fragment.computeThread);

        java.util.List<String> rows = rows(fragment);
        // The two grouped nights of 600 and 480 minutes have mean 540 and deviations of 60 each,
        // so the spread is 1:00; (10 + 30) / 2 gives the 0:20 time to fall asleep.
        String sd = string(R.string.duration_sd) + "=1:00";
        String latency = string(R.string.time_to_fall_asleep_report) + "=0:20";
        for (String group : new String[] {"Melatonin", "Dog barking", "Hotel"}) {
            int heading = rows.indexOf(group + "=2 " + string(R.string.report_entries));
            // Positions are fixed: the spread is the second row after the group's heading and the
            // time to fall asleep the third.
            assertEquals(group, sd, rows.get(heading + 2));
            assertEquals(group, latency, rows.get(heading + 3));
        }
        // The night without aid, hindrance or tag forms a group of one entry under each header.
        String none = "=1 " + string(R.string.report_entries);
        int hindrances = rows.indexOf(string(R.string.stats_hindrances_header) + "=");
        int tags = rows.indexOf(string(R.string.stats_tags_header) + "=");
        int noHindrance = rows.indexOf(string(R.string.no_hindrances_label) + none);
        // The hindrance-free group must come after the hindrances header and before the tags
        // header.
        assertTrue(hindrances < noHindrance && noHindrance < tags);
        assertTrue(tags < rows.indexOf(string(R.string.no_items_label) + none));
    }

    @Test
    public void deletingTheHistoryEmptiesItAndClosesTheDialog() throws Exception {
        // Times are seconds since the epoch: asleep 600 seconds after bedtime, awake at
        // 1_700_028_000.
        TestData.insertRecord(context, 1_700_000_000L, 1_700_000_600L, 1_700_028_000L, 0, null, null, null, null, null, 3);
        ImportExportFragment fragment = new ImportExportFragment();
        host(fragment);
        ProgressDialog dialog = new ProgressDialog(fragment.requireContext());
        // The dialog is shown first so the check below can tell whether the task dismissed it.
        dialog.show();

        SleepDataTask task = new SleepDataTask(fragment, dialog);
        task.start();
        // start begins the deletion thread; finish joins it and drains the looper where its
        // dismissal is posted.
        finish(task);

        // try-with-resources closes the cursor even when the assertion fails.
        try (Cursor c = context.getContentResolver().query(SleepContract.getHistoryUri(context), null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        assertFalse(dialog.isShowing());
    }
}
