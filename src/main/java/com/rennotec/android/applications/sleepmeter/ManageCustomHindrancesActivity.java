/*
 * Lists custom sleep hindrances from the HindrancesContract provider sorted by name, and lets the
 * user add, edit or delete them. onCreate queries once and keeps the name and class column
 * indexes. showHindranceDialog reuses them for its single-row query, which uses the same
 * projection, so onCreate must have run first. Editing goes through the context menu:
 * onContextItemSelected stores the row id in hindranceId, and showHindranceDialog reads that row
 * to prefill the dialog. Deleting rewrites every sleep record whose hindrances text contains the
 * hindrance's key, then deletes the row, then prunes the default hindrance list stored in
 * preferences.
 */
package com.rennotec.android.applications.sleepmeter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

public class ManageCustomHindrancesActivity extends Activity {
	/**
	 * Row id chosen for editing; it must be set before showHindranceDialog runs in EDIT mode,
	 * which queries by it.
	 */
	long hindranceId;
	/**
	 * Indexes from the onCreate list query, reused for the dialog's query because both use
	 * HindrancesContract.PROJECTION. If that cursor is null they stay 0.
	 */
	int nameColumnIndex;
	int classColumnIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(StringResources.manage_custom_hindrances_title);
		setContentView(LayoutResources.manage_custom_hindrances);

		// Set up the list adapter
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(HindrancesContract.getContentUri(this),
				HindrancesContract.PROJECTION, null, null, "name ASC");
		if (cursor != null) {
			nameColumnIndex = cursor.getColumnIndex("name");
			classColumnIndex = cursor.getColumnIndex("class");
		}

		// Now create a new list adapter and set it to display...
		HindranceListAdapter hindranceListAdapter = new HindranceListAdapter(this,
				this, LayoutResources.custom_hindrance_list_item, cursor);
		ListView listView = (ListView) findViewById(IdResources.manage_custom_hindrances_list_view);
		listView.setTextFilterEnabled(true);
		listView.setSmoothScrollbarEnabled(true);
		listView.setEmptyView(findViewById(android.R.id.empty));
		listView.setAdapter(hindranceListAdapter);
		listView.setOnCreateContextMenuListener(new HindranceContextMenuListener(this));

		// For the "Add" button...
		Button button = (Button) findViewById(IdResources.manage_custom_hindrances_add_button);
		button.setOnClickListener(new HindranceAddClickListener(this));

		// For the "Close" button, close the activity
		button = (Button) findViewById(IdResources.manage_custom_hindrances_okay_button);
		button.setOnClickListener(new HindranceOkayClickListener(this));
	}

	private void showHindranceDialog(CustomHindranceEditMode mode) {
		Dialog dialog = new Dialog(this);
		dialog.setCancelable(true);
		dialog.setContentView(LayoutResources.custom_hindrance_dialog);

		Spinner classSpinner = (Spinner) dialog.findViewById(IdResources.manage_custom_hindrance_class_spinner);
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				getResources().getStringArray(ArrayResources.manage_custom_hindrance_class_descriptions));
		String[] classValues = getResources().getStringArray(ArrayResources.manage_custom_hindrance_class_values);
		// Used when adding, and when editing a row that is no longer found.
		HindranceClass hindranceClass = HindranceClass.NOISE;

		if (mode == CustomHindranceEditMode.ADD) {
			dialog.setTitle(StringResources.manage_custom_hindrance_add_prompt);
		} else {
			dialog.setTitle(StringResources.manage_custom_hindrance_edit_prompt);

			ContentResolver cr = getContentResolver();
			Cursor cursor = cr.query(ContentUris.withAppendedId(HindrancesContract.getContentUri(this), hindranceId),
					HindrancesContract.PROJECTION, null, null, null);
			// If the row is missing, the name field stays blank and the class stays NOISE.
			if (cursor.moveToFirst()) {
				EditText hindranceNameEditText = (EditText) dialog.findViewById(IdResources.manage_custom_hindrance_name_edit_text);
				hindranceNameEditText.setText(cursor.getString(nameColumnIndex));
				// The stored class must be an exact HindranceClass constant name, or valueOf
				// throws IllegalArgumentException.
				hindranceClass = Enum.valueOf(HindranceClass.class, cursor.getString(classColumnIndex));
			}
			cursor.close();
		}

		// The loop counts up to the matching value. Because the descriptions and values arrays are
		// parallel, that count is the spinner position, for example 2 when the third value
		// matches. With no match, found stays false and the spinner keeps its first entry.
		int position = 0;
		boolean found = false;
		for (String classValue : classValues) {
			if (Enum.valueOf(HindranceClass.class, classValue) == hindranceClass) {
				found = true;
				break;
			}
			position++;
		}

		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		classSpinner.setAdapter(spinnerAdapter);
		if (found) {
			classSpinner.setSelection(position);
		}

		Button saveButton = (Button) dialog.findViewById(IdResources.manage_custom_hindrance_save_button);
		// The listener receives the dialog, the values array to turn the spinner position back
		// into a class, and the mode to tell adding from editing.
		saveButton.setOnClickListener(new HindranceSaveClickListener(this, dialog, classValues, mode));

		// Now show the dialog
		dialog.show();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 1 and 2 are the cases handled in onContextItemSelected.
		menu.add(0, 1, 0, 
				StringResources.manage_custom_hindrances_menu_edit_item);
		menu.add(0, 2, 0, 
				StringResources.manage_custom_hindrances_menu_delete_item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			// A menu that did not come from an adapter view has no row id, so false leaves the
			// item unhandled.
			info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}

		switch (item.getItemId()) 
		{
		case 1:
			// Edit the item 
			hindranceId = info.id;
			showHindranceDialog(CustomHindranceEditMode.EDIT);
			return true;
		case 2:
			// First remove any references to this hindrance in any sleep record
			removeHindranceReferences(info.id);
			
			// And then delete it
			ContentResolver cr = getContentResolver();
	        cr.delete(ContentUris.withAppendedId(HindrancesContract.getContentUri(this), info.id), null, null);

	        // Remove the hindrance from the currently selected list
	        HindranceList hindranceList = new HindranceList(getApplicationContext());
	        PreferenceStore preferences = new PreferenceStore(getApplicationContext());
	        // pruneDeleted runs after the provider delete, and the pruned list is written back to
	        // the same key as a string.
	        hindranceList.parse(preferences.getString(PreferenceKeys.DEFAULT_HINDRANCES));
	        hindranceList.pruneDeleted();
	        preferences.setString(PreferenceKeys.DEFAULT_HINDRANCES, hindranceList.toString());
	        
	        return true;
		}

		return false;
	}
	
	private void removeHindranceReferences(long hindranceId) {
		// Remove the hindrance from any sleep records that reference it
		ContentResolver cr = getContentResolver();
		final String hindranceKey = HindranceName.keyForId(hindranceId);
		// The LIKE pattern '%key%' is a substring match. '!' is declared as the escape character
		// so wildcard characters in the key match literally. Each matching record is parsed and
		// edited below.
		final Cursor cursor = cr.query(SleepRecordsContract.getContentUri(this), new String[] {
				"_id",
				"hindrances"
		}, "hindrances LIKE '%" + SqlUtils.escapeLike(hindranceKey, '!') + "%' ESCAPE '!'", null, null);
		if (cursor.moveToFirst()) {
			final int idColumn = cursor.getColumnIndex("_id");
			final int hindrancesColumn = cursor.getColumnIndex("hindrances");
			final HindranceName hindranceName = HindranceName.fromKey(getApplicationContext(), hindranceKey);
			final ContentValues values = new ContentValues();
			// One HindranceList and one ContentValues are reused across rows. clear() keeps each
			// update to the single rewritten "hindrances" column, applied to the record by its id.
			for (HindranceList hindranceList = new HindranceList(getApplicationContext()); !cursor.isAfterLast(); cursor.moveToNext()) {
				values.clear();
				hindranceList.parse(cursor.getString(hindrancesColumn));
				hindranceList.remove(hindranceName);
				values.put("hindrances", hindranceList.toString());
				cr.update(ContentUris.withAppendedId(SleepRecordsContract.getContentUri(getApplicationContext()),
						cursor.getLong(idColumn)), values, null, null);
			}
		}
		// Closed whether or not any record matched.
		cursor.close();
	}
}
