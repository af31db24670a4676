/*
 * Drives EditSleepRecordActivity under Robolectric, either on the URI of a history row inserted
 * through the content resolver or with no data for a new record, and reads or changes the hosted
 * RecordFragment's fields directly. Saving and deleting go through the activity's menu items, and
 * results are read back from the history provider, where onlyRow expects exactly one row. The
 * provider keeps times in whole seconds, so expected values are built in milliseconds with
 * GregorianCalendar in the default time zone and divided by 1000.
 */
package app.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rennotec.android.applications.sleepmeter.EditSleepRecordActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The record screen, hosted as the history opens it: EditSleepRecordActivity. */
@RunWith(RobolectricTestRunner.class)
public class RecordScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        TestData.closeDatabase();
    }

    private static ActivityController<EditSleepRecordActivity> open(Uri record) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditSleepRecordActivity.class);
        // A null URI leaves the intent without data, which the tests use to open a new, empty
        // record.
        intent.setData(record);
        // setup() creates, starts and resumes the activity, so the fragment is attached before the
        // test reads it.
        return Robolectric.buildActivity(EditSleepRecordActivity.class, intent).setup();
    }

    private static RecordFragment fragment(ActivityController<EditSleepRecordActivity> c) {
        // The record fragment must sit in contentPanel; any other fragment there fails the cast.
        return (RecordFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.contentPanel);
    }

    private Cursor onlyRow() {
        Cursor c = context.getContentResolver().query(SleepContract.getHistoryUri(context), SleepContract.historyColumns, null, null, null);
        // Exactly one history row is required; the caller moves on from the first row and must
        // close the cursor.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        return c;
    }

    private static String text(Cursor c, String column) {
        // getColumnIndexOrThrow makes a missing column fail the test at once instead of reading
        // index -1.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private static long number(Cursor c, String column) {
        return c.getLong(c.getColumnIndexOrThrow(column));
    }

    /** Sets a time in the picker the button opens and confirms it, as the user does. */
    private static void pickTime(android.view.View button, int hour, int minute) {
        button.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's result is posted, so the looper is drained before the caller
        // checks the new time.
        ShadowLooper.idleMainLooper();
    }

    private static long at(int year, int month, int day, int hour, int minute) {
        // Months are zero-based Calendar constants, seconds are zero, and the default time zone is
        // used, as it is by the fragment.
        return new GregorianCalendar(year, month, day, hour, minute).getTimeInMillis();
    }

    private Uri insertNight() {
        ContentValues row = new ContentValues();
        // In bed at 22:50, asleep 23:00, awake 07:00 next day: 480 minutes asleep.
        row.put("bedtime", at(2024, Calendar.FEBRUARY, 9, 22, 50) / 1000);
        row.put("sleep", at(2024, Calendar.FEBRUARY, 9, 23, 0) / 1000);
        row.put("wake", at(2024, Calendar.FEBRUARY, 10, 7, 0) / 1000);
        row.put("type", 0);
        row.put("quality", 8);
        // As the assertions show, the numbers are minutes after the asleep time: 23:00 + 60 is
        // 0:00 and + 90 is 0:30, read back as startMinutes 0 and endMinutes 30 in minutes of the
        // day.
        row.put("holes", "60-90");
        row.put("dreams", "NIGHTMARE:2:FLYING");
        row.put("notes", "stored");
        return context.getContentResolver().insert(SleepContract.getHistoryUri(context), row);
    }

    @Test
    public void editActivityOpensTheSavedRecordAndSaveUpdatesIt() {
        ActivityController<EditSleepRecordActivity> c = open(insertNight());
        RecordFragment f = fragment(c);
        assertEquals(at(2024, Calendar.FEBRUARY, 9, 23, 0), f.asleepTime.getTimeInMillis());
        assertEquals(at(2024, Calendar.FEBRUARY, 10, 7, 0), f.awakeTime.getTimeInMillis());
        assertEquals(8, f.qualityBar.getProgress());
        // A stored type of 0 checks the sleep button in the mode group.
        assertEquals(R.id.sleep_mode_group, f.modeGroup.getCheckedRadioButtonId());
        HoleEntry hole = (HoleEntry) f.holes.get(0);
        assertEquals(0, hole.startMinutes);
        assertEquals(30, hole.endMinutes);
        assertEquals("Nightmare, 2, Flying", ((TextView) f.getView().findViewById(R.id.rule_text)).getText().toString());
        assertEquals("stored", f.notesEdit.getText().toString());

        f.notesEdit.setText("edited");
        // clickMenuItem sends the item to the activity as a menu selection, which saves and
        // finishes it.
        shadowOf(c.get()).clickMenuItem(R.id.save_item);

        Cursor saved = onlyRow();
        assertEquals("edited", text(saved, "notes"));
        // Fields the test did not touch must be written back exactly as stored.
        assertEquals("60-90", text(saved, "holes"));
        assertEquals("NIGHTMARE:2:FLYING", text(saved, "dreams"));
        assertEquals(8, number(saved, "quality"));
        saved.close();
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void deleteIsConfirmedThenRemovesTheRecord() {
        ActivityController<EditSleepRecordActivity> c = open(insertNight());
        shadowOf(c.get()).clickMenuItem(R.id.delete_item);
        // Delete only opens a confirmation; nothing is removed until its positive button is
        // clicked.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion and the finish run from posted work, so the looper is drained before
        // checking.
        ShadowLooper.idleMainLooper();

        // A null projection asks for all columns; only the row count matters here.
        Cursor rows = context.getContentResolver().query(SleepContract.getHistoryUri(context), null, null, null, null);
        assertEquals(0, rows.getCount());
        rows.close();
        assertTrue(c.get().isFinishing());
    }

    /**
     * A new record: an aid, a dream, and a hole whose start is moved to 23:50, so that it ends past
     * midnight.
     */
    @Test
    public void saveWritesAHistoryRowWithTheHoleSubtracted() {
        ActivityController<EditSleepRecordActivity> c = open(null);
        RecordFragment f = fragment(c);
        // the typical night: asleep 23:00, wake 07:00 the next day
        assertEquals(8 * 60, (f.awakeTime.getTimeInMillis() - f.asleepTime.getTimeInMillis()) / 60000);

        // Tapping the empty-holes hint adds one hole, which the asleep button below then edits.
        f.getView().findViewById(R.id.no_holes_hint).performClick();
        pickTime(f.getView().findViewById(R.id.asleep_button), 23, 50);
        HoleEntry hole = (HoleEntry) f.holes.get(0);
        assertEquals(23 * 60 + 50, hole.startMinutes);
        // The hole keeps its 30-minute length: 23:50 + 30 minutes is 0:20, which wraps to 20
        // minutes of the day.
        assertEquals(20, hole.endMinutes);
        // Asleep 23:00 to 07:00 is 480 minutes, less the 30-minute hole, giving 7 hours 30
        // minutes.
        assertEquals(context.getString(R.string.duration, "7 hours", "30 minutes"), f.inBedDurationView.getText().toString());

        f.getView().findViewById(R.id.no_dreams_hint).performClick();
        Dialog dream = ShadowDialog.getLatestDialog();
        // Confirming the dream dialog without changes stores its defaults, read back later as
        // GOOD:0.
        dream.findViewById(R.id.okButton).performClick();
        f.getView().findViewById(R.id.aid_button).performClick();
        Dialog aids = ShadowDialog.getLatestDialog();
        ListView list = aids.findViewById(R.id.listview);
        // The looper is drained before the click so any work the dialog posted has run.
        ShadowLooper.idleMainLooper();
        shadowOf(list).performItemClick(0);
        Sound aid = (Sound) list.getItemAtPosition(0);
        aids.findViewById(R.id.close).performClick();
        // After closing, the aid button shows the label of the chosen aid.
        assertEquals(aid.getLabel(), f.aidsButton.getText().toString());
        ((EditText) f.getView().findViewById(R.id.notes_edit_text)).setText("note");
        shadowOf(c.get()).clickMenuItem(R.id.save_item);

        Cursor saved = onlyRow();
        assertEquals(f.bedtime.getTimeInMillis() / 1000, number(saved, "bedtime"));
        assertEquals(f.asleepTime.getTimeInMillis() / 1000, number(saved, "sleep"));
        assertEquals(f.awakeTime.getTimeInMillis() / 1000, number(saved, "wake"));
        assertEquals(0, number(saved, "type"));
        // Stored again relative to the asleep time: 23:50 is 50 minutes after 23:00 and 0:20 is
        // 80.
        assertEquals("50-80", text(saved, "holes"));
        // The quality slider was not moved, so its default of 5 is saved.
        assertEquals(5, number(saved, "quality"));
        assertEquals("GOOD:0", text(saved, "dreams"));
        assertEquals("note", text(saved, "notes"));
        // The aid column holds the chosen Sound's id.
        assertEquals(aid.getId(), text(saved, "aid"));
        saved.close();
    }

    @Test
    public void napIsSavedAsTypeOneWithoutItsHoles() {
        ActivityController<EditSleepRecordActivity> c = open(null);
        RecordFragment f = fragment(c);
        f.getView().findViewById(R.id.no_holes_hint).performClick();
        f.getView().findViewById(R.id.nap_mode_group).performClick();
        // The fragment's periodType for a nap is 2, while the saved type column below is 1.
        assertEquals(2, f.periodType);
        shadowOf(c.get()).clickMenuItem(R.id.save_item);

        Cursor saved = onlyRow();
        assertEquals(1, number(saved, "type"));
        // A nap is saved without holes even though one was added before switching mode.
        assertTrue(saved.isNull(saved.getColumnIndexOrThrow("holes")));
        // the typical nap: 90 minutes up to now
        assertEquals(90 * 60, number(saved, "wake") - number(saved, "sleep"));
        saved.close();
    }

    @Test
    public void wakeTimePickedBeforeTheAsleepTimeMovesToTheNextDay() {
        ActivityController<EditSleepRecordActivity> c = open(null);
        RecordFragment f = fragment(c);
        f.asleepTime.setTimeInMillis(at(2024, Calendar.FEBRUARY, 9, 23, 30));
        // dirtyTime is set as if the user had picked the asleep time.
        f.asleepTime.dirtyTime = true;
        // The wake time starts at noon, before 23:30 on the same day.
        f.awakeTime.setTimeInMillis(at(2024, Calendar.FEBRUARY, 9, 12, 0));

        pickTime(f.getView().findViewById(R.id.awake_time_time_button), 7, 0);
        // 07:00 on the same day would fall before 23:30, so the picked time moves to the next day.
        assertEquals(at(2024, Calendar.FEBRUARY, 10, 7, 0), f.awakeTime.getTimeInMillis());
        // With wake now after asleep, the record may be saved.
        assertTrue(f.canSave());
    }
}
