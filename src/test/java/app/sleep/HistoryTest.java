/*
 * Robolectric tests that drive the sleep history list through its real provider. Each test adds
 * rows with insert and mounts a SleepListFragment in a bare activity with showHistory. It then
 * acts on the list, the detail dialog or the context menu. Results are checked with count, which
 * queries the same history URI, usually after idling the main looper so that posted work has run.
 * Both tests insert exactly two rows, because showHistory waits for two rows to be loaded before
 * it returns.
 */
package app.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rennotec.android.applications.sleepmeter.EditSleepRecordActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The history list over the provider: rows, the detail dialog, delete with confirmation, edit. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Robolectric's application context, shared by every helper for the content resolver and
     * string lookups.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One URI serves both the inserts and the count queries, so the tests see exactly what the
     * list's loader reads.
     */
    private final Uri history = SleepContract.getHistoryUri(context);

    /**
     * Runs after every test so the database opened through the provider is closed before the next
     * test.
     */
    @After
    public void closeDatabase() {
        TestData.closeDatabase();
    }

    /**
     * Builds one history row, with bedtime set 600 s (10 min) before sleep and an empty dreams
     * value. It returns the id the provider assigns. For example, sleep 1_700_000_000 gives
     * bedtime 1_699_999_400.
     */
    private long insert(long sleep, long wake, int type, int quality, String holes) {
        ContentValues values = new ContentValues();
        values.put("bedtime", sleep - 600);
        values.put("sleep", sleep);
        values.put("wake", wake);
        values.put("type", type);
        values.put("quality", quality);
        values.put("holes", holes);
        values.put("dreams", "");
        // parseId reads the numeric last path segment of the URI that the provider returns for the
        // new row.
        return ContentUris.parseId(context.getContentResolver().insert(history, values));
    }

    /**
     * Hosts the fragment under android.R.id.content and commits synchronously so its view exists
     * at once. It then blocks until the adapter holds at least two rows.
     */
    private ListView showHistory(SleepListFragment fragment) throws InterruptedException {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // The loader queries on a worker thread and delivers on the main looper.
        TestData.await(() -> list.getAdapter().getCount() >= 2);
        // A ListView only creates child row views on layout, so without measure and layout
        // getChildAt would find no rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /**
     * A fake context-menu choice whose menu info reports rowId, as a long-pressed row would. The
     * view is null and the position is 0, so only the id describes the row.
     */
    private static RoboMenuItem contextItem(int id, long rowId) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, rowId);
            }
        };
    }

    private int count() {
        // try-with-resources closes the cursor even if getCount throws.
        try (Cursor c = context.getContentResolver().query(history, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void listShowsTheRowsNewestFirstAndTheDetailDeletesAfterConfirmation() throws InterruptedException {
        // A night (type 0) of 8 h, i.e. 28_800 s, with quality 7 and one hole from minute 60 to
        // 90.
        long night = insert(1_700_000_000L, 1_700_000_000L + 8 * 3600, 0, 7, "60-90");
        // A one-hour nap (type 1) whose sleep time is later than the night's, so a newest-first
        // list puts it at position 0.
        long nap = insert(1_700_100_000L, 1_700_100_000L + 3600, 1, 4, null);
        SleepListFragment fragment = new SleepListFragment();
        ListView list = showHistory(fragment);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals(nap, list.getAdapter().getItemId(0));
        // Child 1 is the night row, since the nap sorts above it.
        View nightRow = list.getChildAt(1);
        // 8 h in bed less the 30 min hole; the quality and the hole in the subtitle.
        assertEquals("7:30", ((TextView) nightRow.findViewById(R.id.item_duration)).getText().toString());
        assertTrue(((TextView) nightRow.findViewById(R.id.item_subtitle)).getText().toString().startsWith(
                context.getString(R.string.sleep_record_sleep_count, 7)));

        // Clicking passes the row's position and id; the detail dialog then shows the night's
        // period type.
        list.performItemClick(list.getChildAt(1), 1, night);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.periodType_long),
                ((TextView) detail.findViewById(R.id.time_period_text)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, nap);
        detail = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.periodType_nap),
                ((TextView) detail.findViewById(R.id.time_period_text)).getText().toString());

        // The delete button in the nap's detail opens a confirmation. The count stays 2 until the
        // positive button is pressed.
        detail.findViewById(R.id.dialog_delete_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, count());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the night is left, since the confirmed delete came from the nap's detail.
        assertEquals(1, count());
    }

    @Test
    public void contextMenuEditsTheRowAndDeletesWithoutAskingOnceTurnedOff() throws InterruptedException {
        long night = insert(1_700_000_000L, 1_700_000_000L + 8 * 3600, 0, 7, null);
        // A second row is needed because showHistory waits for two rows.
        insert(1_700_100_000L, 1_700_100_000L + 3600, 1, 4, null);
        SleepListFragment fragment = new SleepListFragment();
        showHistory(fragment);

        // Menu item id 1 is the edit choice. It must report the event as handled and start the
        // edit activity with the row's URI as data.
        assertTrue(fragment.onContextItemSelected(contextItem(1, night)));
        Intent started = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        assertEquals(EditSleepRecordActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ContentUris.withAppendedId(history, night), started.getData());

        // Ticking "don't ask again" turns the confirmation off; the next delete happens at once.
        fragment.deleteRecord(night);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) confirm.findViewById(R.id.enableWarning)).setChecked(true);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count());
        assertFalse(fragment.settings.prefs.getBoolean("HistoryConfirmDeletion", true));
        // Item id 2 is the delete choice. The test assumes the nap got the id right after the
        // night's, so night + 1 names it.
        fragment.onContextItemSelected(contextItem(2, night + 1));
        // The count drops without any dialog or looper idle, so the delete ran synchronously.
        assertEquals(0, count());
    }
}
