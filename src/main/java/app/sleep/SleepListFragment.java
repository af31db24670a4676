package app.sleep;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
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

import androidx.fragment.app.q_2;
import app.task.HistoryCursorLoader;
import collections.IntKeyedMap;
import dialogs.InfoDialog;
import host.HostActivity;
import loaders.LoaderEntry;
import loaders.LoaderRegistry;
import loading.ChartDataReader;
import observers.CursorLoadObserver;

import com.rennotec.android.applications.sleepmeter.EditSleepRecordActivity;
import com.rennotec.android.applications.sleepmeter.free.Sleepmeter;

import java.lang.reflect.Modifier;

/**
 * Lists sleep history from a content URI through a loader, and offers edit and delete per row.
 */
public class SleepListFragment extends q_2 implements View.OnCreateContextMenuListener {

    public SleepRecordAdapter adapter;
    public Uri recordsUri;
    public int startColumn;
    public int endColumn;
    public int intervalsColumn;
    public int qualityColumn;
    public int countColumn;
    public int weekdaysColumn;
    public int notesColumn;
    public int commentColumn;
    public SettingsStore settings;

    public int datesColumn;
    public int tagsColumn;

    @Override
    public final void I(HostActivity activity)
    {
        super.I(activity);
        // The URI and settings are created once and kept across later attaches.
        if (recordsUri == null) {
            recordsUri = SleepContract.getHistoryUri(activity.getApplicationContext());
        }
        if (settings == null) {
            settings = new SettingsStore(activity.getApplicationContext());
        }
    }

    @Override
    public final void K(Bundle savedInstanceState)
    {
        super.K(savedInstanceState);
        h0();
    }

    @Override
    public final View M(LayoutInflater inflater, ViewGroup container)
    {
        View view = inflater.inflate(R.layout.history, container, false);

        ListView listView = (ListView) view.findViewById(android.R.id.list);

        adapter = new SleepRecordAdapter(this, b0());

        listView.setAdapter(adapter);
        listView.setOnCreateContextMenuListener(this);
        listView.setOnItemClickListener(new ItemClickHandler(this, 1));

        // The registry must not be used while a loader is being created, or off the main thread.
        // Both conditions throw.
        LoaderRegistry registry = (LoaderRegistry) new ChartDataReader(this, t()).loaderRegistry;
        if (registry.creatingLoader) {
            throw new IllegalStateException("Called while creating a loader");
        }
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("initLoader must be called on the main thread");
        }
        // Reuse the registered history loader, or create it on first use.
        IntKeyedMap entries = registry.loaders;
        // The history loader is kept under id 0. Reusing it keeps the loaded cursor when the view
        // is rebuilt.
        LoaderEntry entry = (LoaderEntry) entries.get(0, null);
        if (entry == null) {
            try {
                // The flag is cleared in finally so that a failed creation does not block later
                // calls.
                registry.creatingLoader = true;
                HistoryCursorLoader loader =
                        new HistoryCursorLoader(b0(), recordsUri, SleepContract.HISTORY_PROJECTION);
                // Loaders that are non-static inner classes are rejected.
                if (HistoryCursorLoader.class.isMemberClass()
                        && !Modifier.isStatic(HistoryCursorLoader.class.getModifiers())) {
                    throw new IllegalArgumentException(
                            "Object returned from onCreateLoader must not be a non-static inner member class: "
                                    + loader);
                }
                entry = new LoaderEntry(loader);
                entries.put(0, entry);
            } finally {
                registry.creatingLoader = false;
            }
        }
        // The new observer is attached before the previous one is removed, so each entry ends up
        // with a single observer owned by this fragment.
        CursorLoadObserver observer = new CursorLoadObserver(entry.loader, this);
        entry.observe(this, observer);
        CursorLoadObserver previous = entry.observer;
        if (previous != null) {
            entry.removeObserver(previous);
        }
        entry.owner = this;
        entry.observer = observer;

        return view;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            Log.e("sleepmeter", "bad menuInfo passed to onCreateContextMenu", e);
            return;
        }

        // Verify that a header or empty view wasn't selected.
        View root = K;
        // With no root view, or a row without a cursor such as a header, no menu is built.
        if (root == null) {
            return;
        }
        ListView listView = (ListView) root.findViewById(android.R.id.list);
        Cursor c = (Cursor) listView.getAdapter().getItem(info.position);
        if (c == null) {
            return;
        }

        menu.setHeaderTitle(R.string.sleep_record_actions);
        // Item ids 1 and 2 are the ids that J switches on.
        menu.add(0, 1, 0, R.string.action_edit);
        menu.add(0, 2, 0, R.string.action_delete);
    }

    @Override
    public final boolean J(MenuItem item)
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
        // The row id is the record id appended to recordsUri.
        long id = menuInfo.id;

        switch (item.getItemId()) {
            case 1:
                Intent intent = new Intent();
                intent.setData(ContentUris.withAppendedId(recordsUri, id));
                intent.setClass(b0(), EditSleepRecordActivity.class);
                b0().startActivity(intent);
                return true;
            case 2:
                deleteRecord(id);
                return true;
        }
        return false;
    }

    @Override
    public final void L(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.history, menu);
    }

    @Override
    public final void S(Menu menu)
    {
        HostActivity activity = A();
        boolean menuItem = Sleepmeter.isNavigationReady(activity);
        MenuItem item = menu.findItem(R.id.menu_history_info);
        if (item != null) {
            item.setVisible(menuItem);
        }
    }

    @Override
    public final boolean Q(MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.menu_history_info:
                InfoDialog infoDialog = new InfoDialog(2, R.string.history_info_title, R.layout.history_info);
                infoDialog.n0(E(), null);
                return true;
        }

        return false;
    }

    public final void deleteRecord(long recordId)
    {
        SettingsStore s = settings;
        SleepListFragment f = this;

        // With confirmation off (it defaults to on), the record is deleted at once.
        if (!s.preferences.getBoolean("HistoryConfirmDeletion", true)) {
            HostActivity activity = f.b0();
            activity.getContentResolver()
                    .delete(ContentUris.withAppendedId(
                            f.recordsUri, recordId), null, null);
            return;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(A());
        // The confirm layout is passed to the positive listener along with the record id. The
        // delete happens only when the user confirms.
        View dontAskAgain = layoutInflater.inflate(R.layout.confirm, null);

        HostActivity activity = A();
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
