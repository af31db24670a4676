/*
 * Edits the hidden-tags preference's selection in place when a dialog button is clicked. It then
 * notifies the adapter so the checkboxes redraw from the changed set. The fill path builds entries
 * from the integer resource ids returned by StringBuilders.values(14).
 */
package app.prefs;

import android.view.View;

import com.rennotec.android.applications.sleepmeter.preferences.HideTagsPreference;

import java.util.TreeSet;

import app.sleep.Aid;
import app.sleep.MultiChoiceAdapter;
import util.StringBuilders;

/**
 * Action 0 clears the hidden tags. Any other action adds every id from values(14) except the
 * first.
 */
public final class HideTagsClickListener implements View.OnClickListener {

    public final HideTagsPreference preference;
    public final MultiChoiceAdapter adapter;
    public final int action;

    public HideTagsClickListener(HideTagsPreference preference, MultiChoiceAdapter adapter, int action) {
        this.action = action;
        this.preference = preference;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        switch (this.action) {
            case 0:
                preference.selection.items.clear();
                adapter.notifyDataSetChanged();
                return;
            default:
                // The id array is fetched on every click; an array of length 0 or 1 adds nothing.
                int[] iArr = StringBuilders.values(14);
                for (int i = 1; i < iArr.length; i++) {
                    int tagId = iArr[i];
                    // Add an entry for the tag unless one is already selected.
                    TreeSet items = this.preference.selection.items;
                    boolean present = false;
                    for (Object item : items) {
                        // An entry counts as present when its resourceId equals the id, so
                        // repeated clicks keep one entry per id and leave entries that are already
                        // selected in place.
                        if (((Aid) item).resourceId == tagId) {
                            present = true;
                            break;
                        }
                    }
                    if (!present) {
                        items.add(new Aid(tagId));
                    }
                }
                this.adapter.notifyDataSetChanged();
        }
    }
}
