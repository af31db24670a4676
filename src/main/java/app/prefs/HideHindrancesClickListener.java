/*
 * Handles the hidden-hindrances dialog's buttons: action 0 empties the preference's hindrance
 * selection, and any other action fills it with every Hindrance constant after the first. The
 * selection's items are cast to TreeSet and edited in place. The adapter is notified afterwards so
 * the list redraws.
 */
package app.prefs;

import android.view.View;

import com.rennotec.android.applications.sleepmeter.preferences.HideHindrancesPreference;

import java.util.TreeSet;

import app.sleep.Hindrance;
import app.sleep.MultiChoiceAdapter;
import app.sleep.PresetItem;

public final class HideHindrancesClickListener implements View.OnClickListener {

    public final HideHindrancesPreference preference;
    public final MultiChoiceAdapter adapter;
    public final int action;

    public HideHindrancesClickListener(HideHindrancesPreference preference, MultiChoiceAdapter adapter, int action) {
        this.action = action;
        this.preference = preference;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        switch (this.action) {
            case 0:
                ((TreeSet) this.preference.hindrances.items).clear();
                this.adapter.notifyDataSetChanged();
                return;
            default:
                Hindrance[] values = Hindrance.values();
                // Index 0 is skipped, so the first declared constant is never added.
                for (int i = 1; i < values.length; i++) {
                    Hindrance hindrance = values[i];
                    // Add an entry for the hindrance unless one is already selected.
                    TreeSet items = (TreeSet) this.preference.hindrances.items;
                    boolean present = false;
                    for (Object item : items) {
                        // Compares the builtin field by identity, so only entries built from that
                        // Hindrance constant count; any other entry never blocks a new one.
                        if (((PresetItem) item).builtin == hindrance) {
                            present = true;
                            break;
                        }
                    }
                    if (!present) {
                        items.add(new PresetItem(hindrance));
                    }
                }
                this.adapter.notifyDataSetChanged();
        }
    }
}
