/*
 * Shows the sleep history as a list fed by a CursorLoader on the records URI, newest bedtime
 * first, with edit and delete offered through a context menu and item clicks. onAttach sets up the
 * URI and settings, onCreateView builds the SleepRecordAdapter and starts loader 0, and
 * onLoadFinished stores column indices on the fragment before handing over the cursor, because the
 * adapter reads those indices while binding rows. Deletion either removes the row at once or first
 * asks for confirmation, depending on the "HistoryConfirmDeletion" preference. The options menu
 * carries an info item that opens a help dialog.
 */
package app.sleep;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import dialogs.HelpDialog;

import com.rennotec.android.applications.sleepmeter.EditSleepRecordActivity;
import com.rennotec.android.applications.sleepmeter.free.Sleepmeter;

public class SleepListFragment extends Fragment implements View.OnCreateContextMenuListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Created in onCreateView; the loader callbacks swap cursors into it, so it must exist before
     * the loader delivers data.
     */
    public SleepRecordAdapter adapter;
    /**
     * Content URI of the records table; the URIs for editing and deleting are built by appending a
     * record id to it.
     */
    public Uri recordsUri;
    /**
     * Column indices set in onLoadFinished and read by SleepRecordAdapter.bindView; getColumnIndex
     * gives -1 for a column that is not in the cursor.
     */
    public int sleepColumn;
    public int wakeColumn;
    public int holesColumn;
    public int typeColumn;
    public int qualityColumn;
    public int aidsColumn;
    public int notesColumn;
    public int tagsColumn;
    public SettingsStore settings;

    public int hindrancesColumn;
    public int dreamsColumn;

    @Override
    public final void onAttach(Context activity)
    {
        super.onAttach(activity);
        // Values set earlier are kept, so reattaching the fragment reuses the same URI and
        // settings.
        if (recordsUri == null) {
            recordsUri = SleepContract.getHistoryUri(activity.getApplicationContext());
        }
        if (settings == null) {
            settings = new SettingsStore(activity.getApplicationContext());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.history, container, false);

        ListView listView = (ListView) view.findViewById(android.R.id.list);

        adapter = new SleepRecordAdapter(this, requireActivity());

        listView.setAdapter(adapter);
        listView.setOnCreateContextMenuListener(this);
        listView.setOnItemClickListener(new ItemClickHandler(this, 1));

        // initLoader reuses an existing loader 0 and delivers its current cursor again, so a
        // rebuilt view gets data without a new query.
        LoaderManager.getInstance(this).initLoader(0, null, this);

        return view;
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // No selection, so every row is loaded; the sleep column in Unix seconds is turned into a
        // datetime string and sorted descending, putting the newest bedtime first.
        return new CursorLoader(requireActivity().getApplicationContext(), recordsUri, SleepContract.historyColumns,
                null, null, "datetime(sleep, 'unixepoch') DESC");
    }

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        // The indices are set before swapCursor, because swapping makes the list rebind rows, and
        // bindView reads these fields.
        sleepColumn = cursor.getColumnIndex("sleep");
        wakeColumn = cursor.getColumnIndex("wake");
        holesColumn = cursor.getColumnIndex("holes");
        typeColumn = cursor.getColumnIndex("type");
        qualityColumn = cursor.getColumnIndex("quality");
        dreamsColumn = cursor.getColumnIndex("dreams");
        aidsColumn = cursor.getColumnIndex("aid");
        hindrancesColumn = cursor.getColumnIndex("hindrances");
        notesColumn = cursor.getColumnIndex("notes");
        tagsColumn = cursor.getColumnIndex("tags");
        adapter.swapCursor(cursor);
    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader)
    {
        // The adapter gives up the cursor here, so the list no longer reads from a cursor the
        // loader is releasing.
        adapter.swapCursor(null);
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        AdapterView.AdapterContextMenuInfo info;
        try {
            // A menuInfo of another type is logged and no menu is built.
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            Log.e("sleepmeter", "bad menuInfo passed to onCreateContextMenu", e);
            return;
        }

        // Verify that a header or empty view wasn't selected.
        View root = getView();
        if (root == null) {
            return;
        }
        ListView listView = (ListView) root.findViewById(android.R.id.list);
        // A null item at that position means there is no record row there, so no menu is shown.
        Cursor c = (Cursor) listView.getAdapter().getItem(info.position);
        if (c == null) {
            return;
        }

        menu.setHeaderTitle(R.string.sleep_record_actions);
        // Item ids 1 and 2 are the ids that onContextItemSelected switches on.
        menu.add(0, 1, 0, R.string.action_edit);
        menu.add(0, 2, 0, R.string.action_delete);
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo menuInfo;
        try {
            menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            Log.e("sleepmeter", "bad menuInfo in onContextItemSelected", e);
            return false;
        }

        if (menuInfo == null) {
            return false;
        }
        // For a cursor adapter the row id is the cursor's _id value, so it serves directly as the
        // record id in the URI.
        long id = menuInfo.id;

        switch (item.getItemId()) {
            case 1:
                Intent intent = new Intent();
                intent.setData(ContentUris.withAppendedId(recordsUri, id));
                intent.setClass(requireActivity(), EditSleepRecordActivity.class);
                requireActivity().startActivity(intent);
                return true;
            case 2:
                deleteRecord(id);
                return true;
        }
        return false;
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.history, menu);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu)
    {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The info item is shown only when Sleepmeter.isNavigationReady returns true for the
        // activity; a menu without that item is left unchanged.
        boolean menuItem = Sleepmeter.isNavigationReady(activity);
        MenuItem item = menu.findItem(R.id.menu_history_info);
        if (item != null) {
            item.setVisible(menuItem);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.menu_history_info:
                HelpDialog infoDialog = new HelpDialog(2, R.string.history_info_title, R.layout.history_info);
                infoDialog.show(getParentFragmentManager(), null);
                return true;
        }

        // Returning false leaves other items to the activity or to other fragments.
        return false;
    }

    public final void deleteRecord(long recordId)
    {
        SettingsStore s = settings;
        SleepListFragment f = this;

        // A missing preference counts as true, so confirmation is on by default and only an
        // explicit false skips the dialog.
        if (!s.prefs.getBoolean("HistoryConfirmDeletion", true)) {
            FragmentActivity activity = f.requireActivity();
            activity.getContentResolver()
                    .delete(ContentUris.withAppendedId(
                            f.recordsUri, recordId), null, null);
            return;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // The confirm layout is passed to DeleteConfirmListener together with the record id, so
        // the positive button can read the view and delete that record.
        View dontAskAgain = layoutInflater.inflate(R.layout.confirm, null);

        FragmentActivity activity = getActivity();
        AlertDialog.Builder title = new AlertDialog.Builder(activity);
        AlertDialog deleteDialog = title
                .setCancelable(true)
                .setTitle(R.string.sleep_record_delete_confirm)
                .setView(dontAskAgain)
                .setPositiveButton(R.string.confirm_yes, new DeleteConfirmListener(this, dontAskAgain, recordId))
                .setNegativeButton(R.string.confirm_no, new DismissClickListener(2))
                .create();
        deleteDialog.show();
    }
}
