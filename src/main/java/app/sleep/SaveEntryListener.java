/*
 * Saves the custom aid or hindrance typed into an edit dialog to the content provider, then closes
 * the dialog. Mode 0 targets aids through AidListFragment, and any other mode targets hindrances
 * through RecordListFragment. The action value decides between inserting a new row and updating
 * the row whose id the fragment holds in selectedId.
 */
package app.sleep;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * override onClick() to save a custom aid/hindrance entry
 */
public final class SaveEntryListener implements View.OnClickListener {

    public final int mode;

    public final androidx.fragment.app.Fragment host;
    public final View root;
    /**
     * Stored class values, indexed in step with the spinner's entries.
     */
    public final String[] classNames;
    public final Spinner classSpinner;
    /**
     * 1 means insert, which is what NavClickListener's add button requests; any other value
     * updates the row at selectedId.
     */
    public final int action;
    public final androidx.appcompat.app.AlertDialog dialog;
    public SaveEntryListener(androidx.fragment.app.Fragment host, View root, String[] classNames, Spinner classSpinner, int action, androidx.appcompat.app.AlertDialog dialog, int mode) {
        this.mode = mode;
        this.host = host;
        this.root = root;
        this.classNames = classNames;
        this.classSpinner = classSpinner;
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        switch(mode){
            case 0: {
                final AidListFragment fragment = (AidListFragment)this.host;
                final ContentResolver cr = fragment.requireContext().getContentResolver();
                final ContentValues values = new ContentValues();
                values.put("name", ((EditText)root.findViewById(R.id.et_aidname)).getText().toString());
                // The spinner must have a selection, because its position indexes classNames
                // directly; for example, position 2 stores classNames[2].
                int classPos = classSpinner.getSelectedItemPosition();
                values.put("class", classNames[classPos]);
                if (action == 1) {
                    // _id is sent as null, so the new row is inserted without a key supplied here.
                    values.putNull("_id");
                    cr.insert(SleepContract.getCustomAidsUri(view.getContext()), values);
                } else {
                    values.put("_id", fragment.selectedId);
                    // The update targets the row by appending selectedId to the Uri, with no extra
                    // selection clause.
                    cr.update(ContentUris.withAppendedId(SleepContract.getCustomAidsUri(view.getContext()), fragment.selectedId), values, null, null);
                }
                // The dialog is dismissed only after the write call returns.
                dialog.dismiss();
                break;
            }
            default: {
                final RecordListFragment fragment = (RecordListFragment)this.host;
                final ContentResolver cr = fragment.requireContext().getContentResolver();
                final ContentValues values = new ContentValues();
                values.put("name", ((EditText)root.findViewById(R.id.et_hindrancename)).getText().toString());
                int classPos = classSpinner.getSelectedItemPosition();
                values.put("class", classNames[classPos]);
                // Same flow as for aids, but against the custom hindrances Uri and the hindrance
                // name field.
                if (action == 1) {
                    values.putNull("_id");
                    cr.insert(SleepContract.getCustomHindrancesUri(view.getContext()), values);
                } else {
                    values.put("_id", fragment.selectedId);
                    cr.update(ContentUris.withAppendedId(SleepContract.getCustomHindrancesUri(view.getContext()), fragment.selectedId), values, null, null);
                }
                dialog.dismiss();
                break;
            }
        }
    }
}
