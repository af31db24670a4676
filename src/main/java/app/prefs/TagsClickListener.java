/*
 * Handles the default-tags dialog's clear and reload buttons, working on the preference's tag
 * selection and on the adapter's list of Aid entries. Both paths end in notifyDataSetChanged so
 * the list redraws after its data changes.
 */
package app.prefs;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ToggleButton;

import com.rennotec.android.applications.sleepmeter.preferences.DefaultTagsPreference;

import java.util.ArrayList;
import java.util.Iterator;

import app.sleep.Aid;
import app.sleep.MultiChoiceAdapter;

/**
 * Action 0 clears the selected tags. Any other action reloads the adapter from listTags,
 * according to whether the toggle is checked.
 */
public final class TagsClickListener implements View.OnClickListener {

    public final DefaultTagsPreference preference;
    public final MultiChoiceAdapter adapter;
    public final int action;

    public TagsClickListener(DefaultTagsPreference preference, MultiChoiceAdapter adapter, int action) {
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
                break;
            default:
                ArrayAdapter adapter = this.adapter;
                // Clearing first avoids appending to the old list.
                adapter.clear();
                // Only valid when the clicked view is a ToggleButton; its checked state is passed
                // to listTags, whose result must be an ArrayList of Aid.
                Iterator it = ((ArrayList) this.preference.listTags(((ToggleButton) v).isChecked())).iterator();
                while (it.hasNext()) {
                    adapter.add((Aid) it.next());
                }
                adapter.notifyDataSetChanged();
        }
    }
}
