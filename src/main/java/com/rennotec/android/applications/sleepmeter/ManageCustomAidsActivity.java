/*
 * Lists custom sleep aids from the AidsContract provider sorted by name, and lets the user add,
 * edit or delete them. onCreate queries once and keeps the name and class column indexes, which
 * showAidDialog reuses for its single-row query with the same projection. Editing starts from the
 * context menu: onContextItemSelected stores the row id in aidId, then showAidDialog reads that
 * row to prefill the dialog. Deleting first rewrites every sleep record whose aid text contains
 * the aid's key, then deletes the row, then prunes the default aid list in preferences.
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

public class ManageCustomAidsActivity extends Activity {
	/**
	 * Row id chosen for editing; it must be set before showAidDialog runs in EDIT mode.
	 */
	long aidId;
	/**
	 * Taken from the list query in onCreate. If that cursor is null they stay 0.
	 */
	int nameColumnIndex;
	int classColumnIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(StringResources.manage_custom_aids_title);
		setContentView(LayoutResources.manage_custom_aids);

		// Set up the list adapter
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(AidsContract.getContentUri(this),
				AidsContract.PROJECTION, null, null, "name ASC");
		if (cursor != null) {
			nameColumnIndex = cursor.getColumnIndex("name");
			classColumnIndex = cursor.getColumnIndex("class");
		}

		// Now create a new list adapter and set it to display...
		AidListAdapter aidListAdapter = new AidListAdapter(this,
				this, LayoutResources.custom_aid_list_item, cursor);
		ListView listView = (ListView) findViewById(IdResources.manage_custom_aids_list_view);
		listView.setTextFilterEnabled(true);
		listView.setSmoothScrollbarEnabled(true);
		listView.setEmptyView(findViewById(android.R.id.empty));
		listView.setAdapter(aidListAdapter);
		listView.setOnCreateContextMenuListener(new AidContextMenuListener(this));

		// For the "Add" button...
		Button button = (Button) findViewById(IdResources.manage_custom_aids_add_button);
		button.setOnClickListener(new AidAddClickListener(this));

		// For the "Close" button, close the activity
		button = (Button) findViewById(IdResources.manage_custom_aids_okay_button);
		button.setOnClickListener(new AidOkayClickListener(this));
	}

	private void showAidDialog(CustomAidEditMode mode) {
		Dialog dialog = new Dialog(this);
		dialog.setCancelable(true);
		dialog.setContentView(LayoutResources.custom_aid_dialog);

		Spinner classSpinner = (Spinner) dialog.findViewById(IdResources.manage_custom_aid_class_spinner);
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				getResources().getStringArray(ArrayResources.manage_custom_aid_class_descriptions));
		String[] classValues = getResources().getStringArray(ArrayResources.manage_custom_aid_class_values);
		// Used for adding, and for editing when the row is not found.
		AidClass aidClass = AidClass.HERBAL;

		if (mode == CustomAidEditMode.ADD) {
			dialog.setTitle(StringResources.manage_custom_aid_add_prompt);
		} else {
			dialog.setTitle(StringResources.manage_custom_aid_edit_prompt);

			ContentResolver cr = getContentResolver();
			Cursor cursor = cr.query(ContentUris.withAppendedId(AidsContract.getContentUri(this), aidId),
					AidsContract.PROJECTION, null, null, null);
			// If the row is gone, the name stays blank and the class stays HERBAL.
			if (cursor.moveToFirst()) {
				EditText aidNameEditText = (EditText) dialog.findViewById(IdResources.manage_custom_aid_name_edit_text);
				aidNameEditText.setText(cursor.getString(nameColumnIndex));
				// The stored class must be an exact AidClass constant name, or valueOf throws
				// IllegalArgumentException.
				aidClass = Enum.valueOf(AidClass.class, cursor.getString(classColumnIndex));
			}
			cursor.close();
		}

		// The index of the matching value is the spinner position, since the descriptions and
		// values arrays are parallel. With no match, found stays false and the spinner keeps its
		// first entry.
		int position = 0;
		boolean found = false;
		for (String classValue : classValues) {
			if (Enum.valueOf(AidClass.class, classValue) == aidClass) {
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

		Button saveButton = (Button) dialog.findViewById(IdResources.manage_custom_aid_save_button);
		// The listener gets the values array to map the spinner position back to a class, and the
		// mode to tell adding from editing.
		saveButton.setOnClickListener(new AidSaveClickListener(this, dialog, classValues, mode));

		// Now show the dialog
		dialog.show();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 1 and 2 are the cases handled in onContextItemSelected.
		menu.add(0, 1, 0, 
				StringResources.manage_custom_aids_menu_edit_item);
		menu.add(0, 2, 0, 
				StringResources.manage_custom_aids_menu_delete_item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			// A menu not raised from an adapter view has no row id, so the item is not handled.
			info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}

		switch (item.getItemId()) 
		{
		case 1:
			// Edit the item 
			aidId = info.id;
			showAidDialog(CustomAidEditMode.EDIT);
			return true;
		case 2:
			// First remove any references to this aid in any sleep record
			removeAidReferences(info.id);
			
			// And then delete it
			ContentResolver cr = getContentResolver();
	        cr.delete(ContentUris.withAppendedId(AidsContract.getContentUri(this), info.id), null, null);

	        // Remove the aid from the currently selected list
	        AidList aidList = new AidList(getApplicationContext());
	        PreferenceStore preferences = new PreferenceStore(getApplicationContext());
	        // pruneDeleted runs after the provider delete, and the result is written back to the
	        // same key as a string.
	        aidList.parse(preferences.getString(PreferenceKeys.DEFAULT_AIDS));
	        aidList.pruneDeleted();
	        preferences.setString(PreferenceKeys.DEFAULT_AIDS, aidList.toString());
	        
	        return true;
		}

		return false;
	}
	
	private void removeAidReferences(long aidId) {
		// Remove the aid from any sleep records that reference it
		ContentResolver cr = getContentResolver();
		final String aidKey = AidName.keyForId(aidId);
		// LIKE '%key%' is a substring match, with '!' declared as the escape so wildcard
		// characters in the key match literally; each hit is parsed and edited below.
		final Cursor cursor = cr.query(SleepRecordsContract.getContentUri(this), new String[] {
				"_id",
				"aid"
		}, "aid LIKE '%" + SqlUtils.escapeLike(aidKey, '!') + "%' ESCAPE '!'", null, null);
		if (cursor.moveToFirst()) {
			final int idColumn = cursor.getColumnIndex("_id");
			final int aidColumn = cursor.getColumnIndex("aid");
			final AidName aidName = AidName.fromKey(getApplicationContext(), aidKey);
			final ContentValues values = new ContentValues();
			// One AidList and one ContentValues are reused for every row. clear() ensures only the
			// rewritten "aid" column is sent for each record id.
			for (AidList aidList = new AidList(getApplicationContext()); !cursor.isAfterLast(); cursor.moveToNext()) {
				values.clear();
				aidList.parse(cursor.getString(aidColumn));
				aidList.remove(aidName);
				values.put("aid", aidList.toString());
				cr.update(ContentUris.withAppendedId(SleepRecordsContract.getContentUri(getApplicationContext()),
						cursor.getLong(idColumn)), values, null, null);
			}
		}
		// Closed whether or not any record matched.
		cursor.close();
	}
}
