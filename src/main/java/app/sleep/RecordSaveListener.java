/*
 * Saves the add/edit tag dialog. It reads the name field from the dialog view, then either inserts
 * a new custom tag (mode 1) or updates the row fragment.editId (any other mode) through the
 * content resolver, and finally dismisses the dialog. In edit mode, the fragment's editId must
 * already be set.
 */
package app.sleep;

import android.content.ContentUris;
import android.content.ContentValues;
import android.view.View;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;

public final class RecordSaveListener implements View.OnClickListener {

    public final TagListFragment fragment;

    @Override
    public final void onClick(View v) {
        TagListFragment fragment1 = this.fragment;

        // Insert a new tag or update the edited one
        ContentValues values = new ContentValues();
        // The name is saved as typed, with no trimming and no check for empty text.
        values.put("name", ((EditText) view.findViewById(R.id.sleep_record_tags_name)).getText().toString());

        if (mode == 1) {
            values.putNull("_id");
            fragment1.requireContext().getContentResolver().insert(SleepContract.getCustomTagsUri(v.getContext()), values);
        } else {
            // The edited id is put both in the values and in the appended URI.
            values.put("_id", fragment1.editId);
            fragment1.requireContext().getContentResolver().update(ContentUris.withAppendedId(SleepContract.getCustomTagsUri(v.getContext()), fragment1.editId), values, null, null);
        }
        dialog.dismiss();
    }

    public final int mode;
    public final AlertDialog dialog;
    public final View view;

    public RecordSaveListener(TagListFragment fragment, View view, int mode, AlertDialog dialog) {
        this.fragment = fragment;
        this.view = view;
        this.mode = mode;
        this.dialog = dialog;
    }
}
