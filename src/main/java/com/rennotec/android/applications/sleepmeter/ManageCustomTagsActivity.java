/*
 * Shows every custom tag from the tags table in a name-sorted list and opens a context menu on
 * each row to edit or delete it. The edit choice stores the row id in tagId, and showTagDialog
 * reads it to prefill the name. The add and OK buttons, the list adapter and the save button are
 * each handled by a separate listener that receives this activity. Deleting a tag takes three
 * steps in order: the tag is removed from every record that refers to it, the tag row is deleted,
 * and the stored default-tag list is rebuilt.
 */
package com.rennotec.android.applications.sleepmeter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

/**
 * Activity to manage custom tags.
 */
public class ManageCustomTagsActivity extends Activity {

	/**
	 * Row id of the tag being edited. It is set by the edit menu choice just before
	 * showTagDialog(EDIT) runs.
	 */
	long tagId;
	/**
	 * Taken from the list cursor and reused on the dialog's cursor, which is valid because both
	 * queries use TagsTable.PROJECTION. It stays 0 if the list query returned null.
	 */
	int nameColumnIndex;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(StringResources.manage_custom_tags_title);
				
		setContentView(LayoutResources.manage_custom_tags);
		
		ContentResolver content = getContentResolver();
		Uri uri = TagsTable.getContentUri(this);
		Cursor cursor = content.query(uri, TagsTable.PROJECTION, null, null, "name ASC");

		if (cursor != null) {
			nameColumnIndex = cursor.getColumnIndex("name");
		}

		// The cursor passed here may be null when the query failed.
		TagListAdapter adapter = new TagListAdapter(this, this, LayoutResources.manage_custom_tags_tag_list_item, cursor);

		ListView listView = (ListView) findViewById(IdResources.manage_custom_tags_list_view);
		listView.setTextFilterEnabled(true);
		listView.setSmoothScrollbarEnabled(true);
		// The empty view is shown instead of the list whenever the adapter has no rows.
		listView.setEmptyView(findViewById(android.R.id.empty));
		listView.setAdapter(adapter);
		listView.setOnCreateContextMenuListener(new TagContextMenuListener(this));

		Button addButton = (Button) findViewById(IdResources.manage_custom_tags_add_button);
		addButton.setOnClickListener(new AddTagClickListener(this));
		
		Button okayButton = (Button) findViewById(IdResources.manage_custom_tags_okay_button);
		okayButton.setOnClickListener(new OkayClickListener(this));
	}
	
	/**
	 * Builds a new dialog on each call. In EDIT mode it first loads the single row for tagId and
	 * copies its name into the text box. The save listener receives the dialog and the mode.
	 */
	private void showTagDialog(TagDialogMode mode) {
		Dialog tagDialog = new Dialog(this);

		tagDialog.setCancelable(true);
		tagDialog.setContentView(LayoutResources.manage_custom_tags_tag_dialog);

		if (mode == TagDialogMode.ADD) {
			tagDialog.setTitle(StringResources.manage_custom_tag_add_prompt);
		} else {
			tagDialog.setTitle(StringResources.manage_custom_tag_edit_prompt);
			
			ContentResolver content = getContentResolver();
			Uri uri = TagsTable.getContentUri(this);
			uri = ContentUris.withAppendedId(uri, tagId);
			Cursor cursor = content.query(uri, TagsTable.PROJECTION, null, null, null);
	
			// If the row no longer exists, the name box is left blank.
			if (cursor.moveToFirst()) {
				EditText t = (EditText) tagDialog.findViewById(IdResources.manage_custom_tag_name_edit_text);
				t.setText(cursor.getString(nameColumnIndex));
			}
			
			cursor.close();
		}

		Button saveButton = (Button) tagDialog.findViewById(IdResources.manage_custom_tag_save_button);
		saveButton.setOnClickListener(new SaveTagClickListener(this, tagDialog, mode));

		tagDialog.show();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 1 and 2 must match the cases in onContextItemSelected.
		menu.add(0, 1, 0, StringResources.manage_custom_tags_menu_edit_item);
		menu.add(0, 2, 0, StringResources.manage_custom_tags_menu_delete_item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = false;

		AdapterView.AdapterContextMenuInfo menuInfo;
		
		// Menu info that is not adapter info returns false, so the item is left for other
		// handlers.
		try {
			menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}

		switch (item.getItemId()) {
		case 1:
			tagId = menuInfo.id;
			showTagDialog(TagDialogMode.EDIT);
			result = true;
			break;
			
		case 2:
			// Records are scrubbed before the tag row is deleted, while the id can still be
			// resolved.
			updateTagReferences(menuInfo.id);
			
			ContentResolver content = getContentResolver();
			Uri uri = TagsTable.getContentUri(this);
			uri = ContentUris.withAppendedId(uri, menuInfo.id);
			content.delete(uri, null, null);
			
			TagList defaultTags = new TagList(getApplicationContext());
			PreferenceStore settings = new PreferenceStore(getApplicationContext());
			
			// The saved default-tag string is parsed, passed through removeDeletedTags and written
			// back, so the preference is rebuilt after the delete.
			defaultTags.parse(settings.getString(PreferenceKeys.DEFAULT_TAGS));
			defaultTags.removeDeletedTags();
			settings.setString(PreferenceKeys.DEFAULT_TAGS, defaultTags.toString());
			
			result = true;
			break;
		}

		return result;
	}
	
	/**
	 * Finds records whose tags text contains the encoded id, then for each one parses the tag
	 * list, removes the reference and writes the list back by record id.
	 */
	private void updateTagReferences(long tagId) {
		ContentResolver content = getContentResolver();
		String ref = TagRef.encodeId(tagId);
		
		Uri uri = RecordsTable.getContentUri(this);
		// The reference is escaped with '!' so that any % or _ inside it matches literally inside
		// the surrounding % wildcards.
		String where = "tags LIKE '%" + SqlUtils.escapeLike(ref, '!') + "%' ESCAPE '!'";
		Cursor cursor = content.query(uri, new String[] { "_id", "tags" }, where, null, null);

		if (cursor.moveToFirst()) {
			int idIndex = cursor.getColumnIndex("_id");
			int tagsIndex = cursor.getColumnIndex("tags");

			TagRef tagRef = TagRef.fromString(getApplicationContext(), ref);
			TagList tagList = new TagList(getApplicationContext());
			// A single ContentValues is reused and cleared for each row.
			ContentValues values = new ContentValues();
			
			do {
				values.clear();
				tagList.parse(cursor.getString(tagsIndex));
				tagList.remove(tagRef);
				values.put("tags", tagList.toString());
				
				// The URI is rebuilt from the base on each pass because withAppendedId appends to
				// the URI it is given, so reusing it would stack ids.
				uri = RecordsTable.getContentUri(getApplicationContext());
				uri = ContentUris.withAppendedId(uri, cursor.getLong(idIndex));
				
				content.update(uri, values, null, null);
			} while (cursor.moveToNext());
		}
		
		// Closed whether or not any rows matched.
		cursor.close();
	}
}
