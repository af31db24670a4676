/*
 * Handles clicks from the default-aids dialog's buttons; the action code fixed at construction
 * picks the branch. One branch works on the preference's shared selection and the other on the
 * adapter's own list. Both end by notifying the adapter, so the visible list redraws from the
 * changed data.
 */
package app.prefs;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ToggleButton;

import com.rennotec.android.applications.sleepmeter.preferences.DefaultAidsPreference;

import java.util.ArrayList;
import java.util.Iterator;

import app.sleep.MultiChoiceAdapter;
import app.sleep.Sound;

/**
 * Action 0 clears the selection. Any other action rebuilds the adapter's list from listAids,
 * using the toggle state.
 */
public final class AidsClickListener implements View.OnClickListener {

    public final DefaultAidsPreference preference;
    public final MultiChoiceAdapter adapter;
    public final int action;

    public AidsClickListener(DefaultAidsPreference preference, MultiChoiceAdapter adapter, int action) {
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
                // Clearing first keeps the rebuilt list from also holding the old entries.
                adapter.clear();
                // The clicked view must be a ToggleButton and listAids must return an ArrayList,
                // or these casts throw ClassCastException; its checked state decides which aids
                // are listed.
                Iterator it = ((ArrayList) this.preference.listAids(((ToggleButton) v).isChecked())).iterator();
                while (it.hasNext()) {
                    adapter.add((Sound) it.next());
                }
                adapter.notifyDataSetChanged();
        }
    }
}
