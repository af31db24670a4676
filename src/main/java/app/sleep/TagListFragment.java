/*
 * Screen listing the custom tags from the custom tags URI, sorted by name, with a context menu to
 * edit or delete each tag. Edit stores the row id in editId and opens showTagDialog in mode 2,
 * whose save button is a RecordSaveListener. Delete first strips the tag from every history record
 * whose tags text matches, then deletes the tag row, then rewrites the RecordDefaultTags
 * preference. nameColumn is found once in onCreateView and reused for the edit query; both queries
 * use SleepContract.nameColumns.
 */
package app.sleep;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

public class TagListFragment extends Fragment {

    /**
     * Index of "name" in the projection; stays 0 if the list query returns null.
     */
    public int nameColumn;

    /**
     * Set from the context menu before showTagDialog(2) and read by RecordSaveListener on save; it
     * is never cleared.
     */
    public long editId;

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            // A menu info of another type makes the item unhandled.
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException ignore) {
            return false;
        }

        // Item ids 1 and 2 match the ones added in onCreateContextMenu.
        switch (item.getItemId()) {
            case 1:
                editId = info.id;
                showTagDialog(2);
                return true;
            case 2: {

                long tagId = info.id;

                // Remove this tag from all history records
                ContentResolver resolver = requireContext().getContentResolver();
                // The key is escaped for the LIKE pattern, with '!' as the escape character, so
                // any record whose tags text contains the key is selected.
                String key = Aid.formatId(tagId);
                Cursor cursor = resolver.query(SleepContract.getHistoryUri(requireContext()),
                        new String[]{"_id", "tags"},
                        "tags LIKE '%" + IconResolver.escapeSqlLiteral(key) + "%' ESCAPE '!'",
                        null, null);
                // Each matching record is parsed into a set, the tag is removed and the set is
                // written back; a record that matched the text but does not hold the tag is
                // rewritten from its parsed set.
                if (cursor.moveToFirst()) {
                    final int idColumn = cursor.getColumnIndex("_id");
                    final int tagsColumn = cursor.getColumnIndex("tags");
                    final Aid taggy = Aid.parse(requireContext().getApplicationContext(), key);
                    // One set and one ContentValues are reused for every row, and values is
                    // cleared on each pass.
                    SelectionSet tags = new SelectionSet(requireContext().getApplicationContext(), 1);
                    ContentValues values = new ContentValues();
                    do {
                        values.clear();
                        tags.load(cursor.getString(tagsColumn));
                        // Removal depends on the Aid parsed from the key being equal to the one
                        // produced by load.
                        tags.items.remove(taggy);
                        values.put("tags", tags.toString());
                        resolver.update(ContentUris.withAppendedId(
                                SleepContract.getHistoryUri(requireContext().getApplicationContext()),
                                cursor.getLong(idColumn)),
                                values, null, null);
                    } while (cursor.moveToNext());
                }
                // Closed whether or not any rows matched.
                cursor.close();

                // Delete from custom tags
                requireContext().getContentResolver().delete(
                        ContentUris.withAppendedId(SleepContract.getCustomTagsUri(requireContext()), info.id),
                        null, null);

                // Update default tags
                SelectionSet defaultTags = new SelectionSet(requireContext().getApplicationContext(), 1);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext().getApplicationContext());
                // Reloaded after the delete; refreshCustomAids runs before the set is written back
                // to RecordDefaultTags.
                defaultTags.load(prefs.getString("RecordDefaultTags", null));
                defaultTags.refreshCustomAids();
                String value = defaultTags.toString();
                prefs.edit().putString("RecordDefaultTags", value).apply();

                return true;
            }
            default:
                return false;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View v = layoutInflater.inflate(R.layout.tag_list_view, container, false);

        Cursor cursor = requireActivity().getContentResolver().query(
                SleepContract.getCustomTagsUri(requireContext()),
                SleepContract.nameColumns,
                null, null, "name ASC");
        // With a null cursor, nameColumn keeps its earlier value and the adapter gets null.
        if (cursor != null)
            nameColumn = cursor.getColumnIndex("name");
        PickerAdapter adapter = new PickerAdapter(this, requireContext(), cursor);

        ListView listView1 = v.findViewById(R.id.sleep_record_tags_list);
        listView1.setTextFilterEnabled(true);
        listView1.setSmoothScrollbarEnabled(true);
        listView1.setEmptyView(v.findViewById(android.R.id.empty));
        listView1.setAdapter(adapter);
        listView1.setOnCreateContextMenuListener(new ContextMenuHandler(2));
        return v;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                requireActivity().getSupportFragmentManager().popBackStack();
                return true;
            default:
                return false;
        }
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // Hides the shared action group while this screen is shown.
        menu.setGroupVisible(R.id.group_actions, false);
    }

    @Override
    public final void onResume() {
        super.onResume();

        final ActionBar toolbar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        if (toolbar != null) {
            // The up arrow is handled in onOptionsItemSelected, which pops the back stack.
            toolbar.setDisplayHomeAsUpEnabled(true);
            toolbar.setSubtitle(null);
            toolbar.setTitle(R.string.tag_label);
        }
    }

    @Override
    public final void onViewCreated(View v, Bundle savedInstanceState) {
        ((Button)v.findViewById(R.id.sleep_tag_save_button)).setOnClickListener(new NavClickHandler(this, 0));
        ((Button)v.findViewById(R.id.sleep_tag_cancel_button)).setOnClickListener(new NavClickHandler(this, 1));
    }

    public final void showTagDialog(int mode) {
        // Inflate dialog
        View menu = requireActivity().getLayoutInflater().inflate(R.layout.tag_add_edit_activity, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setView(menu);
        // Mode 1 gets the add title and any other mode the edit title, but only mode 2 preloads
        // the name.
        builder.setTitle((mode == 1) ? R.string.ctx_add_tag : R.string.ctx_edit_tag);

        // When editing, load the tag name from the database
        if (mode == 2) {
            Cursor editCursor = requireContext().getContentResolver().query(
                    ContentUris.withAppendedId(SleepContract.getCustomTagsUri(requireContext()), editId),
                    SleepContract.nameColumns, null, null, null);
            if (editCursor != null) {
                if (editCursor.moveToFirst()) {
                    final EditText text1 = menu.findViewById(R.id.sleep_record_tags_name);

                    // Uses the nameColumn found for the list cursor, which is valid because both
                    // queries share the same projection; if no row is found, the field stays
                    // empty.
                    text1.setText(editCursor.getString(nameColumn));
                }
                editCursor.close();
            }
        }

        final AlertDialog dialog  = builder.create();
        final Button button1 = menu.findViewById(R.id.sleep_record_tags_save);
        // The listener gets the view, to read the name from it, and the dialog, to dismiss it
        // after saving.
        button1.setOnClickListener(new RecordSaveListener(this, menu, mode, dialog));
        dialog.show();
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Ids 1 and 2 are the ones onContextItemSelected switches on.
        menu.add(0, 1, 0, R.string.ctx_edit);
        menu.add(0, 2, 0, R.string.ctx_delete);
    }

}
