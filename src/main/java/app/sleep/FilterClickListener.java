/*
 * Click handler for an aid list: mode 0 empties the owner's parent selection, and any other mode
 * rebuilds the adapter's rows from RecordFragment.listAids.
 */
package app.sleep;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ToggleButton;

import java.util.ArrayList;

public final class FilterClickListener implements View.OnClickListener {
    public final MultiChoiceAdapter adapter;
    public final OptionDialogListener owner;
    public final int mode;

    public FilterClickListener(OptionDialogListener owner, MultiChoiceAdapter adapter,
                               int mode) {
        this.mode = mode;
        this.owner = owner;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // Clears the stored selection, then refreshes the adapter so the rows redraw
                // against the empty set.
                owner.parent.aids.items.clear();
                adapter.notifyDataSetChanged();
                break;

            default:
                ArrayAdapter aidAdapter = adapter;
                aidAdapter.clear();
                // Non-zero modes must be attached to a ToggleButton; its checked state is passed
                // to listAids, and the adapter is cleared first so the new rows replace the old
                // ones.
                boolean checked = ((ToggleButton) view).isChecked();
                for (Sound aid : (ArrayList<Sound>) RecordFragment.listAids(owner.parent, checked)) {
                    aidAdapter.add(aid);
                }
                aidAdapter.notifyDataSetChanged();
                break;
        }
    }
}
