/*
 * Robolectric tests for the three screens that manage custom entries, all running one shared
 * scenario in manage. That scenario mounts the fragment, adds an entry through the add button and
 * its dialog, and renames it through context item 1. It then stores a history row and a default
 * preference that refer to the entry, and deletes the entry through context item 2. It checks that
 * the delete removes the table row and clears both references. The three tests differ only in view
 * ids, table, history column, preference key and expected category.
 */
package app.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The custom aids, hindrances and tags screens: add, edit and delete through their listeners. */
@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        TestData.closeDatabase();
    }

    /** A context-menu choice on the list row of the given id. */
    private static MenuItem menuItem(int itemId, long id) {
        // The anonymous subclass overrides getMenuInfo so the fragment can read the row id, as it
        // would after a long press.
        return new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, id);
            }
        };
    }

    /**
     * Returns the first matching row's value of column, or null when no row matches.
     */
    private String read(Uri table, String column, String selection) {
        try (Cursor c = context.getContentResolver().query(table, new String[] {column}, selection, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Fills the shown dialog's name (and category) and presses its save button. */
    private static Dialog save(int nameField, String name, int spinner, int saveButton) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(nameField)).setText(name);
        // A spinner id of 0 means the dialog has no category field, as on the tags screen.
        // Position 2 is the choice that gives expectedClass.
        if (spinner != 0) {
            ((Spinner) dialog.findViewById(spinner)).setSelection(2);
        }
        dialog.findViewById(saveButton).performClick();
        return dialog;
    }

    private void manage(Fragment fragment, Uri table, String column, String defaultsKey, int addButton,
            int nameField, int spinner, int saveButton, String expectedClass) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // Add
        fragment.requireView().findViewById(addButton).performClick();
        save(nameField, "Chamomile", spinner, saveButton);
        // The new entry is found by name, which also proves the save reached the provider.
        long id = Long.parseLong(read(table, "_id", "name='Chamomile'"));
        // Tags pass null because they store no class.
        if (expectedClass != null) {
            assertEquals(expectedClass, read(table, "class", "_id=" + id));
        }

        // Edit: the dialog opens with the stored name.
        fragment.onContextItemSelected(menuItem(1, id));
        assertEquals("Chamomile", ((EditText) ShadowDialog.getLatestDialog().findViewById(nameField)).getText().toString());
        save(nameField, "Lime tea", spinner, saveButton);
        assertEquals("Lime tea", read(table, "name", "_id=" + id));

        // Delete: the entry leaves the history rows and the defaults too.
        String key = String.format("c%04d", id);
        // A minimal history row whose only reference is this entry in the given column.
        ContentValues row = new ContentValues();
        row.put("sleep", 1000);
        row.put("wake", 2000);
        row.put("type", 0);
        row.put(column, key);
        Uri history = context.getContentResolver().insert(SleepContract.getHistoryUri(context), row);
        // commit writes synchronously, so the preference is stored before the delete runs.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(defaultsKey, key).commit();
        fragment.onContextItemSelected(menuItem(2, id));
        assertEquals(null, read(table, "_id", "_id=" + id));
        // The history column is left as an empty string rather than NULL once the entry is gone.
        assertEquals("", read(history, column, null));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getString(defaultsKey, null).isEmpty());
    }

    @Test
    public void customAids() {
        manage(new AidListFragment(), SleepContract.getCustomAidsUri(context), "aid", "RecordDefaultAids",
                R.id.button_new, R.id.et_aidname, R.id.category_spinner, R.id.button_save, AidCategory.DRUG.name());
    }

    @Test
    public void customHindrances() {
        manage(new RecordListFragment(), SleepContract.getCustomHindrancesUri(context), "hindrances",
                "RecordDefaultHindrances", R.id.add, R.id.et_hindrancename, R.id.category_selection, R.id.button_save,
                Category.NOISE.name());
    }

    @Test
    public void customTags() {
        manage(new TagListFragment(), SleepContract.getCustomTagsUri(context), "tags", "RecordDefaultTags",
                R.id.sleep_tag_save_button, R.id.sleep_record_tags_name, 0, R.id.sleep_record_tags_save, null);
    }
}
