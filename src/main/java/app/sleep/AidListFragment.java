/*
 * Shows the custom aids from the content provider as a name-sorted list and lets the user add,
 * edit and delete them. onCreateView records the name and class column indices, and showEditDialog
 * later reuses them on a single-row cursor with the same projection. The Edit context item stores
 * the row id in selectedId before it opens the dialog in edit mode. Delete runs three steps in
 * order: it removes the aid from every matching sleep-history row, deletes the custom aid row,
 * then rewrites the RecordDefaultAids preference.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

public class AidListFragment extends Fragment {
	/**
	 * Column indices taken from the list cursor. showEditDialog uses them on its own cursor, which
	 * works because both queries use SleepContract.aidColumns. If the list query returns null,
	 * they stay 0.
	 */
	public int nameColumn;
	public int classColumn;
	/**
	 * Row id of the aid chosen through the Edit context item. showEditDialog reads it only in
	 * EDIT_ENTRY mode, so it must be set before that call.
	 */
	public long selectedId;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this, onPrepareOptionsMenu and onOptionsItemSelected are not called, and the
		// home button would not pop the back stack.
		setHasOptionsMenu(true);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view;

		view = inflater.inflate(R.layout.browse_aids_tab, container, false);

		final Cursor cursor = requireContext().getContentResolver().query(
				SleepContract.getCustomAidsUri(requireContext()),
				SleepContract.aidColumns, null, null, "name ASC");

		if (cursor != null) {
			nameColumn = cursor.getColumnIndex("name");
			classColumn = cursor.getColumnIndex("class");
		}

		final PickerAdapter adapter = new PickerAdapter(this, requireContext(), cursor);

		final ListView listView = (ListView) view.findViewById(2131296649);
		listView.setTextFilterEnabled(true);
		listView.setSmoothScrollbarEnabled(true);
		// The empty view takes the list's place while the adapter has no rows.
		listView.setEmptyView(view.findViewById(android.R.id.empty));
		listView.setAdapter(adapter);

		listView.setOnCreateContextMenuListener(new ContextMenuHandler(0));

		return view;
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// Menu.FIRST and Menu.FIRST + 1 are the ids matched in onContextItemSelected, so changing
		// one here means changing the case there too.
		menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.edit);
		menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, R.string.delete);
	}


	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo;

		// Menu info from a view that isn't an AdapterView fails the cast; returning false leaves
		// the item to other handlers.
		try {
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
					selectedId = menuInfo.id;
					showEditDialog(EDIT_ENTRY);

					return true;

				case Menu.FIRST + 1:
					// The history query uses LIKE '%…%', so a row matches whenever its aid text
					// contains this id anywhere, and '!' is declared as the escape character for
					// the escaped value. Each matched row is then parsed, and only this sound is
					// removed from its set.
					aid = Sound.formatCustomId(menuInfo.id);
					final ContentResolver contentResolver = requireContext().getContentResolver();
					cursor = contentResolver.query(
							SleepContract.getHistoryUri(requireContext()),
							new String[] { "_id", "aid" },
							"aid LIKE '%" +
									IconResolver.escapeSqlLiteral(aid) + "%' ESCAPE '!'", null, null);

					// One SelectionSet and one ContentValues are reused for every row; clear and
					// load reset them on each pass, and each row is written back under its own
					// _id. An empty result skips the loop, and the cursor is still closed below.
					if (cursor.moveToFirst()) {
						int rowIdColumn = cursor.getColumnIndex("_id");
						int chainedDeleteColumn = cursor.getColumnIndex("aid");
						sound = Sound.parse(requireContext().getApplicationContext(), aid);
						SelectionSet selectionSet = new SelectionSet(requireContext().getApplicationContext(), 0);
						ContentValues contentValues = new ContentValues();

						do {
							contentValues.clear();
							selectionSet.load(cursor.getString(chainedDeleteColumn));
							selectionSet.items.remove(sound);
							contentValues.put("aid", selectionSet.toString());

							contentResolver.update(
									ContentUris.withAppendedId(
										SleepContract.getHistoryUri(requireContext().getApplicationContext()),
										cursor.getLong(rowIdColumn)),
									contentValues, null, null);

						} while (cursor.moveToNext());
					}
					cursor.close();

					// delete from custom_aids
					requireContext().getContentResolver().delete(
							ContentUris.withAppendedId(
								SleepContract.getCustomAidsUri(requireContext()),
								menuInfo.id), null, null);

					// refresh the default aids preference
					final SelectionSet selectionSet = new SelectionSet(requireContext().getApplicationContext(), 0);
					// Runs after the custom aid row is deleted. The stored default-aid selection
					// is loaded (null when the key was never written), passed through
					// refreshCustomSounds, and saved back under the same key. apply writes
					// asynchronously.
					final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext().getApplicationContext());

					selectionSet.load(prefs.getString("RecordDefaultAids", null));
					selectionSet.refreshCustomSounds();

					aid = selectionSet.toString();

					prefs.edit().putString("RecordDefaultAids", aid).apply();

					return true;
			}
		}

		// Reached for a null menu info, or for an item id other than Edit and Delete.
		return false;
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		final Button addButton = (Button) view.findViewById(R.id.button_new);

		// Both buttons use NavClickListener and differ only in the int argument: 0 for the new
		// button, 1 for the heal button.
		addButton.setOnClickListener(new NavClickListener(this, 0));

		final Button healButton = (Button) view.findViewById(R.id.button_heal);

		healButton.setOnClickListener(new NavClickListener(this, 1));
	}

	@Override
	public final void onResume() {
		super.onResume();

		// The cast requires the host to be an AppCompatActivity, or it throws ClassCastException.
		// The title and the up arrow are reapplied on each resume.
		final ActionBar toolbarController = ((AppCompatActivity) requireActivity()).getSupportActionBar();

		if (toolbarController != null) {
			toolbarController.setDisplayHomeAsUpEnabled(true);
			toolbarController.show();

			toolbarController.setTitle(R.string.aid_manager);
		}
	}

	@Override
	public final void onPrepareOptionsMenu(Menu menu) {
		// Hides the host's main tab menu group while this fragment is showing.
		menu.setGroupVisible(R.id.main_activity_tab_group, false);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The up button pops this fragment off the activity's back stack.
				requireActivity().getSupportFragmentManager().popBackStack();

				return true;
		}

		return false;
	}

	/**
	 * entryMode is ADD_ENTRY or EDIT_ENTRY. Any value other than ADD_ENTRY gets the edit title,
	 * but only EDIT_ENTRY loads the row at selectedId to fill the name field and choose the
	 * spinner entry.
	 */
	public final void showEditDialog(int entryMode) {
		final AlertDialog.Builder builder;
		final AlertDialog dialog;

		builder = new AlertDialog.Builder(requireContext());
		final View layout = requireActivity().getLayoutInflater().inflate(R.layout.edit_aids, null);

		builder.setView(layout);

		if (entryMode == ADD_ENTRY) {
			builder.setTitle(R.string.add_sound);
		}
		else {
			builder.setTitle(R.string.edit_sound);
		}

		final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(requireContext(),
				android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.aid_categories));
		// The spinner shows labels from aid_categories, but the index below is counted over
		// aid_classes_strings, so the two arrays must list entries in the same order. The array is
		// also handed to SaveEntryListener.
		final String[] aidClassesStrings = getResources().getStringArray(R.array.aid_classes_strings);
		// The class used when adding, or when the edit query finds no row.
		AidCategory aidClass = AidCategory.HERBAL;

		boolean validGroup = false;
		int selectedItem = 0;

		if (entryMode == EDIT_ENTRY) {
			final Cursor cursor = requireContext().getContentResolver().query(
					ContentUris.withAppendedId(
							SleepContract.getCustomAidsUri(requireContext()),
							selectedId), SleepContract.aidColumns, null, null, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					((EditText)layout.findViewById(R.id.et_aidname)).setText(
							cursor.getString(nameColumn));

					// Enum.valueOf throws IllegalArgumentException if the stored class text is not
					// an AidCategory constant name.
					aidClass = Enum.valueOf(AidCategory.class, cursor.getString(classColumn));
				}

				cursor.close();
			}
		}

		// selectedItem ends at the index of the first entry that names aidClass. For example, a
		// match on the third entry increments twice and stops at 2. Every entry must be a constant
		// name, or valueOf throws. With no match, validGroup stays false and the spinner keeps its
		// first position.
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

		// The dialog is built before the save listener because the listener is given this dialog
		// instance, along with the layout, the spinner and the mode.
		dialog = builder.create();
		final Button saveButton = (Button) layout.findViewById(R.id.button_save);

		saveButton.setOnClickListener(new SaveEntryListener(this, layout, aidClassesStrings,
				spinner, entryMode, dialog, 0));

		dialog.show();
	}


	/**
	 * Modes for showEditDialog; EDIT_ENTRY also needs selectedId to be set first.
	 */
	private static final int ADD_ENTRY = 1;
	private static final int EDIT_ENTRY = 2;
}
