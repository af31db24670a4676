/*
 * Responds to the default-hindrances dialog's buttons by editing either the preference's selected
 * hindrances or the adapter's visible list, then notifying the adapter. The clear path leaves the
 * list untouched, and the refill path leaves the selection untouched.
 */
package app.prefs;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ToggleButton;

import com.rennotec.android.applications.sleepmeter.preferences.DefaultHindrancesPreference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import app.sleep.MultiChoiceAdapter;
import app.sleep.PresetItem;

/**
 * Action 0 clears the selected hindrances. Any other action refills the adapter from listPresets,
 * using the toggle state.
 */
public final class HindrancesClickListener implements View.OnClickListener {

    public final DefaultHindrancesPreference preference;
    public final MultiChoiceAdapter adapter;
    public final int action;

    public HindrancesClickListener(DefaultHindrancesPreference preference, MultiChoiceAdapter adapter, int action) {
        this.action = action;
        this.preference = preference;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        switch (this.action) {
            case 0:
                ((TreeSet) preference.hindrances.items).clear();
                adapter.notifyDataSetChanged();
                break;
            default:
                ArrayAdapter adapter = this.adapter;
                // Emptied first so the refill replaces the list rather than extending it.
                adapter.clear();
                // Requires the clicked view to be a ToggleButton and listPresets to return an
                // ArrayList; each element is cast to PresetItem as it is added.
                Iterator it = ((ArrayList) this.preference.listPresets(((ToggleButton) v).isChecked())).iterator();
                while (it.hasNext()) {
                    adapter.add((PresetItem) it.next());
                }
                adapter.notifyDataSetChanged();
        }
    }
}
