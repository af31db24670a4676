/*
 * Handles the two buttons of the hidden-aids dialog: one empties the preference's selection, the
 * other fills it with SleepAid entries. Both paths change the TreeSet held by the preference's
 * SelectionSet in place. They then notify the adapter so the checked state redraws.
 */
package app.prefs;

import android.view.View;

import com.rennotec.android.applications.sleepmeter.preferences.HideAidsPreference;

import java.util.TreeSet;

import app.sleep.MultiChoiceAdapter;
import app.sleep.Sound;
import app.sleep.SelectionSet;
import app.sleep.SleepAid;

public final class HideAidsClickListener implements View.OnClickListener {

    public final HideAidsPreference preference;
    public final MultiChoiceAdapter adapter;
    public final int action;

    public HideAidsClickListener(HideAidsPreference preference, MultiChoiceAdapter adapter, int action) {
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
                SleepAid[] values = SleepAid.values();
                // Starts at index 1, so the first declared SleepAid constant is never added; NONE
                // is also skipped by the check below.
                for (int i = 1; i < values.length; i++) {
                    SelectionSet selection = this.preference.selection;
                    SleepAid aid = values[i];
                    if (aid != SleepAid.NONE) {
                        // Add an entry for the aid unless one is already selected.
                        TreeSet items = selection.items;
                        boolean present = false;
                        for (Object item : items) {
                            // Presence is decided by Sound.matches rather than by set equality, so
                            // any existing entry that matches the aid blocks a duplicate.
                            if (((Sound) item).matches(aid)) {
                                present = true;
                                break;
                            }
                        }
                        if (!present) {
                            items.add(new Sound(aid));
                        }
                    }
                }
                adapter.notifyDataSetChanged();
        }
    }
}
