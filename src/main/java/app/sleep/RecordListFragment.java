/*
 * Manages the list of custom hindrances: it shows them in a name-sorted list from the content
 * provider, opens an add or edit dialog, and removes entries through a context menu. Editing
 * follows a fixed order: the context menu stores the row id in selectedId, then showEditDialog
 * reloads that row, preselects its category in the spinner and passes saving to SaveEntryListener.
 * Removing an entry first strips it from every history record's hindrances, then deletes its row,
 * then cleans the stored default hindrances preference.
 */
package app.sleep;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import labels.BedtimeLabelFormatter;

import java.util.TreeSet;

public class RecordListFragment extends androidx.fragment.app.Fragment
{
    /**
     * Column indexes taken from the list cursor in onCreateView and reused for the single-row
     * query in showEditDialog. This works only because both queries use the same hindranceColumns
     * projection. Both stay 0 if the list cursor is null.
     */
    public int nameColumn, classColumn;
    /**
     * Row id of the entry chosen from the context menu. showEditDialog reads it only in EVENT_EDIT
     * mode, so it must be set before that call.
     */
    public long selectedId;

    /**
     * Runs after onCreateView. The add button opens the add dialog through ClickHandler type 0,
     * while the edit button's type 1 takes ClickHandler's default branch and pops the back stack.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        Button b = (Button)view.findViewById(R.id.add);
        b.setOnClickListener(new ClickHandler(this, 0));

        b = (Button)view.findViewById(R.id.edit);
        b.setOnClickListener(new ClickHandler(this, 1));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_custom_hindrances, container, false);

        // The cursor, which may be null, is handed to PickerAdapter and is not closed here.
        Uri uri = SleepContract.getCustomHindrancesUri(requireContext());
        Cursor cursor = requireContext().getContentResolver().query(uri,
                SleepContract.hindranceColumns, null, null, "name ASC");

        if (cursor != null)
        {
            nameColumn = cursor
                .getColumnIndex("name");
            classColumn = cursor
                .getColumnIndex("class");
        }

        PickerAdapter cursorAdapter = new PickerAdapter(this, requireContext(), cursor);

        ListView list = (ListView)view.findViewById(R.id.list);
        list.setTextFilterEnabled(true);
        list.setSmoothScrollbarEnabled(true);
        list.setEmptyView(view.findViewById(android.R.id.empty));
        list.setAdapter(cursorAdapter);
        list.setOnCreateContextMenuListener(new ContextMenuHandler(1));

        return view;
    }

    /**
     * type is EVENT_ADD or EVENT_EDIT. Any value other than EVENT_ADD gets the edit title, but
     * only EVENT_EDIT loads the existing name and category.
     */
    public final void showEditDialog(int type)
    {
    	AlertDialog.Builder alert = new AlertDialog.Builder(requireContext());

        LayoutInflater inflater = requireActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_hindrance, null);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout.
        alert.setView(view);

        int titleId = R.string.title_pattern_bedit;

        if (type == EVENT_ADD)
            titleId = R.string.title_pattern_badd;

        alert.setTitle(titleId);

        Category category;
        Resources resources = getResources();
        // Spinner labels come from categories_hindrance and are matched by position with
        // category_keys_events, so the two arrays must have the same order and length.
        final ArrayAdapter adapter = new ArrayAdapter(requireContext(),
            android.R.layout.simple_spinner_item, resources
            .getStringArray(R.array.categories_hindrance));

        final String[] categoryKeys = resources
            .getStringArray(R.array.category_keys_events);

        // Default to selecting nothing
        boolean hasSelection = false;
        // Counts the keys before the match and then serves as the spinner index: if the category
        // is the third key, the loop stops with selectBefore at 2.
        int selectBefore = 0;

        // New entries default to NOISE; in edit mode the stored class replaces it.
        category = Category.NOISE;

        // Parse the category text and update the selection to it.

        if (type == EVENT_EDIT)
        {
            Uri uri = ContentUris.withAppendedId(
                SleepContract.getCustomHindrancesUri(requireContext()), selectedId);

            Cursor cursor = requireContext().getContentResolver().query(uri,
                    SleepContract.hindranceColumns, null, null, null);

            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    final EditText input = (EditText)view
                        .findViewById(R.id.et_hindrancename);
                    input.setText(cursor.getString(nameColumn));
                    // The stored class string must be an exact Category constant name, or
                    // Enum.valueOf throws IllegalArgumentException.
                    category = Enum.valueOf(Category.class,
                        cursor.getString(classColumn));
                }

                cursor.close();
            }
        }

        // Each key must also be a Category name, for the same reason. If no key matches,
        // hasSelection stays false and the spinner keeps its default selection.
        for (String key : categoryKeys)
            if (Enum.valueOf(Category.class, key) == category)
            {
                hasSelection = true;
                break;
            }

            else ++selectBefore;

        adapter
            .setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);

        Spinner spinner = (Spinner)view.findViewById(R.id.category_selection);

        spinner.setAdapter(adapter);

        if (hasSelection)
            spinner.setSelection(selectBefore);

        // Add action buttons
        final AlertDialog entryAddDialog = alert.create();

        Button saveButton = (Button)view.findViewById(R.id.button_save);
        // Saving is delegated to SaveEntryListener, which receives the dialog view, the category
        // keys, the spinner, the mode and the dialog.
        saveButton.setOnClickListener(new SaveEntryListener(this, view,
            categoryKeys, spinner, type, entryAddDialog, 1));

        entryAddDialog.show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        ActionBar navigation = ((AppCompatActivity) requireActivity()).getSupportActionBar();

        if (navigation != null)
        {
            navigation.setDisplayHomeAsUpEnabled(true);
            navigation.show();
            navigation.setTitle(R.string.title_menu_hindrances);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home)
        {
            requireActivity().getSupportFragmentManager().popBackStack();
            return true;
        }

        return false;
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item)
    {

    	AdapterView.AdapterContextMenuInfo info;

        try
        {
            // A context menu raised by something other than an adapter view carries a different
            // info type; that case and a null info return false.
            info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        }

        catch (ClassCastException e)
        {
            return false;
        }

        if (info == null)
            return false;

        switch (item.getItemId())
        {
            case MENU_EDIT:
            // selectedId must be stored before showEditDialog, because that method reads it to
            // load the row.
            selectedId = info.id;
            showEditDialog(EVENT_EDIT);

            return true;

            case MENU_REMOVE:
            // The formatted id is the text that represents this hindrance inside history rows, and
            // it is also what PresetItem.parse reads back below.
            String id = PresetItem.formatId(info.id);

            // Remove occurrences of the item in the database.
            Uri uri = SleepContract.getHistoryUri(requireContext());

            // Matches every history row whose hindrances text contains the id; '!' is declared as
            // the LIKE escape character for the escaped literal.
            String whereClause = "hindrances"
                + " LIKE '%" + IconResolver.escapeSqlLiteral(id) + "%' ESCAPE '!'";

            Cursor cursor = requireContext().getContentResolver().query(uri,
                new String[] { BaseColumns._ID, "hindrances" }, whereClause, null, null);

            if (cursor.moveToFirst())
            {
            	int idColumn = cursor.getColumnIndex(BaseColumns._ID);
                int sleepTagsColumn = cursor.getColumnIndex("hindrances");

                // Parsed once outside the loop and removed from each row's parsed set. Because
                // items is used as a TreeSet, removal succeeds only if this item compares equal to
                // the stored entry under the set's ordering.
                PresetItem item2 = PresetItem.parse(
                    requireContext().getApplicationContext(), id);

                BedtimeLabelFormatter formatter = new BedtimeLabelFormatter(
                    requireContext().getApplicationContext(), 14);

                ContentValues values = new ContentValues();

                do
                {
                    // Cleared on each pass so that only the hindrances column is written to the
                    // current row.
                    values.clear();

                    // The single formatter is reused for each row: it parses that row's text, the
                    // item is removed, and the result is written back.
                    formatter
                        .parse(cursor.getString(sleepTagsColumn));

                    ((TreeSet)formatter.items).remove(item2);

                    values.put("hindrances",
                        formatter.toString());

                    // Each update targets one history row by its _ID.
                    uri = ContentUris.withAppendedId(
                        SleepContract.getHistoryUri(requireContext().getApplicationContext()),
                        cursor.getLong(idColumn));

                    requireContext().getContentResolver().update(uri, values, null, null);
                }
                while (cursor.moveToNext());
            }

            cursor.close();

            // The custom hindrance row is deleted only after all history references have been
            // rewritten.
            uri = ContentUris.withAppendedId(
                SleepContract.getCustomHindrancesUri(requireContext()), info.id);

            requireContext().getContentResolver().delete(uri, null, null);

            // Clean up the stored default hindrances as well.
            BedtimeLabelFormatter formatter = new BedtimeLabelFormatter(
                requireContext().getApplicationContext(), 14);

            SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(
                    requireContext().getApplicationContext());

            formatter
                .parse(preferences.getString("RecordDefaultHindrances",
                null));

            formatter.removeInvalid();

            String defaultHindrances = formatter.toString();

            preferences
                .edit()
                .putString("RecordDefaultHindrances",
                defaultHindrances).apply();

            return true;
        }

        return false;
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu)
    {
        menu.setGroupVisible(R.id.group_listview, false);
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view,
        ContextMenu.ContextMenuInfo menuInfo)
    {
        // onContextItemSelected dispatches on the item ids MENU_EDIT and MENU_REMOVE.
        menu.add(0, MENU_EDIT, 0, 2131886452);
        menu.add(0, MENU_REMOVE, 0, 2131886451);
    }

    /**
     * Modes for showEditDialog, also passed on to SaveEntryListener.
     */
    static final int EVENT_ADD = 1, EVENT_EDIT = 2;

    private static final int MENU_EDIT = 1, MENU_REMOVE = 2;
}
