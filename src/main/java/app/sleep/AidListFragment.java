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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import I.i_2;
import androidx.fragment.app.Fragment;
import e0.r_2;
import f.g;
import f.k_2;
import x1.a_2;

/**
 * Lists custom aids and lets the user add, edit or delete them. Deleting also strips the aid from
 * history rows and from the default-aids preference.
 */
public class AidListFragment extends Fragment {
	/**
	 * These indexes are cached from the list query and reused by showEditDialog on a second query
	 * with the same projection.
	 */
	public int nameColumn;
	public int classColumn;
	public long selectedId;

	@Override
	public final void K(Bundle savedInstanceState) {
		super.K(savedInstanceState);

		h0();
	}

	@Override
	public final View M(LayoutInflater inflater, ViewGroup container) {
		final View view;

		view = inflater.inflate(R.layout.browse_aids_tab, container, false);

		final Cursor cursor = c0().getContentResolver().query(
				SleepContract.getCustomAidsUri(c0()),
				SleepContract.aidColumns, null, null, "name ASC");

		// If the query returns null, the indexes keep their earlier values, 0 on first creation.
		if (cursor != null) {
			nameColumn = cursor.getColumnIndex("name");
			classColumn = cursor.getColumnIndex("class");
		}

		final PickerAdapter adapter = new PickerAdapter(this, c0(), cursor);

		final ListView listView = (ListView) view.findViewById(2131296649);
		listView.setTextFilterEnabled(true);
		listView.setSmoothScrollbarEnabled(true);
		listView.setEmptyView(view.findViewById(android.R.id.empty));
		listView.setAdapter(adapter);

		listView.setOnCreateContextMenuListener(new ContextMenuHandler(0));

		return view;
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.edit);
		menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, R.string.delete);
	}


	/**
	 * Menu.FIRST edits and Menu.FIRST + 1 deletes; any other item, or missing menu info, returns
	 * false.
	 */
	@Override
	public final boolean J(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo;

		try {
			// Menu info of any other type is not handled here.
			menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		}
		catch (ClassCastException exception) {
			return false;
		}

		Sound sound;
		Cursor cursor;
		String aid;

		if (menuInfo != null) {
			switch (item.getItemId()) {
				case Menu.FIRST:
					// Kept so showEditDialog knows which row to load.
					selectedId = menuInfo.id;
					showEditDialog(EDIT_ENTRY);

					return true;

				case Menu.FIRST + 1:
					aid = Sound.formatCustomId(menuInfo.id);
					final ContentResolver contentResolver = c0().getContentResolver();
					// The LIKE match finds every history row whose aid list contains the key, with
					// '!' as the escape character for the escaped key.
					cursor = contentResolver.query(
							SleepContract.getHistoryUri(c0()),
							new String[] { "_id", "aid" },
							"aid LIKE '%" +
									ScheduleUtils.escapeSqlLiteral(aid) + "%' ESCAPE '!'", null, null);

					if (cursor.moveToFirst()) {
						int rowIdColumn = cursor.getColumnIndex("_id");
						int chainedDeleteColumn = cursor.getColumnIndex("aid");
						sound = Sound.parse(c0().getApplicationContext(), aid);
						SelectionSet selectionSet = new SelectionSet(c0().getApplicationContext(), 0);
						ContentValues contentValues = new ContentValues();

						// Each matching row is rewritten without the deleted sound, one update per
						// row id.
						do {
							contentValues.clear();
							selectionSet.load(cursor.getString(chainedDeleteColumn));
							selectionSet.items.remove(sound);
							contentValues.put("aid", selectionSet.toString());

							contentResolver.update(
									ContentUris.withAppendedId(
										SleepContract.getHistoryUri(c0().getApplicationContext()),
										cursor.getLong(rowIdColumn)),
									contentValues, null, null);

						} while (cursor.moveToNext());
					}
					cursor.close();

					// delete from custom_aids
					c0().getContentResolver().delete(
							ContentUris.withAppendedId(
								SleepContract.getCustomAidsUri(c0()),
								menuInfo.id), null, null);

					// refresh the default aids preference
					final SelectionSet selectionSet = new SelectionSet(c0().getApplicationContext(), 0);
					final SharedPreferences prefs = r_2.a(c0().getApplicationContext());

					// The saved default aids may still list the deleted aid; reloading and
					// refreshing rebuilds the list before it is written back.
					selectionSet.load(prefs.getString("RecordDefaultAids", null));
					selectionSet.refreshCustomSounds();

					aid = selectionSet.toString();

					prefs.edit().putString("RecordDefaultAids", aid).apply();

					return true;
			}
		}

		return false;
	}

	@Override
	public final void X(View view, Bundle savedInstanceState) {
		final Button addButton = (Button) view.findViewById(R.id.button_new);

		addButton.setOnClickListener(new NavClickListener(this, 0));

		final Button healButton = (Button) view.findViewById(R.id.button_heal);

		healButton.setOnClickListener(new NavClickListener(this, 1));
	}

	@Override
	public final void T() {
		// flags the lifecycle callback as called
		I = true;

		final a_2 toolbarController = b0().k();

		if (toolbarController != null) {
			toolbarController.X(true);
			toolbarController.c0();

			toolbarController.g0(R.string.aid_manager);
		}
	}

	@Override
	public final void S(Menu menu) {
		menu.setGroupVisible(R.id.main_activity_tab_group, false);
	}

	@Override
	public final boolean Q(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				b0().l().K();

				return true;
		}

		return false;
	}

	public final void showEditDialog(int entryMode) {
		final i_2 builder;
		final k_2 dialog;

		builder = new i_2(c0());
		final View layout = b0().getLayoutInflater().inflate(R.layout.edit_aids, null);

		g alert = (g) builder.g_2;
		alert.o = layout;

		if (entryMode == ADD_ENTRY) {
			alert.d = alert.a.getText(R.string.add_sound);
		}
		else {
			alert.d = alert.a.getText(R.string.edit_sound);
		}

		final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(c0(),
				android.R.layout.simple_spinner_item, F().getStringArray(R.array.aid_categories));
		final String[] aidClassesStrings = F().getStringArray(R.array.aid_classes_strings);
		// Add mode keeps HERBAL; edit mode replaces it with the stored class.
		AidCategory aidClass = AidCategory.HERBAL;

		boolean validGroup = false;
		int selectedItem = 0;

		if (entryMode == EDIT_ENTRY) {
			final Cursor cursor = c0().getContentResolver().query(
					ContentUris.withAppendedId(
							SleepContract.getCustomAidsUri(c0()),
							selectedId), SleepContract.aidColumns, null, null, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					((EditText)layout.findViewById(R.id.name_value)).setText(
							cursor.getString(nameColumn));

					// Enum.valueOf throws if the stored class is not an AidCategory constant.
					aidClass = Enum.valueOf(AidCategory.class, cursor.getString(classColumn));
				}

				cursor.close();
			}
		}

		// Finds the spinner position by matching names in aid_classes_strings. This only selects
		// correctly if that array lines up index by index with aid_categories. If nothing matches,
		// the spinner keeps its default selection.
		for (String item : aidClassesStrings) {
			if (Enum.valueOf(AidCategory.class, item) == aidClass) {
				validGroup = true;
				break;
			}
			selectedItem++;
		}

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		final Spinner spinner = (Spinner) layout.findViewById(R.id.category_spinner);

		spinner.setAdapter(adapter);

		if (validGroup) {
			spinner.setSelection(selectedItem);
		}

		dialog = builder.h();
		final Button saveButton = (Button) layout.findViewById(R.id.button_save);

		saveButton.setOnClickListener(new SaveEntryListener(this, layout, aidClassesStrings,
				spinner, entryMode, dialog, 0));

		dialog.show();
	}


	/**
	 * Entry modes passed to showEditDialog and on to SaveEntryListener.
	 */
	private static final int ADD_ENTRY = 1;
	private static final int EDIT_ENTRY = 2;
}
