/*
 * Lets the user choose default hindrances in a multi-choice dialog of PresetItem entries. The
 * defaults and the hidden ones are strings in the app's preferences under
 * "RecordDefaultHindrances" and "RecordHiddenHindrances". onClick() parses the defaults into the
 * hindrances field, builds the visible list with listPresets(false), and hands both to a
 * MultiChoiceAdapter. The adapter and this preference then go to the item and button listeners.
 */
package com.rennotec.android.applications.sleepmeter.preferences;

import labels.BedtimeLabelFormatter;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ListView;

import androidx.preference.Preference;

import com.rennotec.android.applications.sleepmeter.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeSet;

import app.prefs.DialogDismissClickListener;
import app.prefs.HindrancesClickListener;

import app.sleep.Hindrance;
import app.sleep.ItemClickHandler;
import app.sleep.MultiChoiceAdapter;
import app.sleep.PresetItem;
import app.sleep.SettingsStore;

public class DefaultHindrancesPreference extends Preference {
    /**
     * Gives access to the app's shared preferences through its prefs field; both spec keys are
     * read through it.
     */
    public final SettingsStore settings;
    /**
     * Holds the default hindrances. It is re-parsed from the stored spec on every click, read by
     * listPresets(false), and handed to the adapter.
     */
    public final BedtimeLabelFormatter hindrances;

    /**
     * Every constructor must set both final fields, and all three do it the same way.
     */
    public DefaultHindrancesPreference(Context context) {
        super(context);
        settings = new SettingsStore(getContext());
        hindrances = new BedtimeLabelFormatter(getContext(), 14);
    }

    public DefaultHindrancesPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        settings = new SettingsStore(getContext());
        hindrances = new BedtimeLabelFormatter(getContext(), 14);
    }

    public DefaultHindrancesPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        settings = new SettingsStore(getContext());
        hindrances = new BedtimeLabelFormatter(getContext(), 14);
    }

    /**
     * Returns a raw list of PresetItem objects. With includeHidden true, it holds every loaded
     * item in load order. With false, it holds the items sorted and deduplicated by name order,
     * with hidden items removed unless they are current defaults. No entry is excluded up front
     * here.
     */
    public final ArrayList listPresets(boolean includeHidden) {
        Context c = getContext();
        PresetItem[] allGroups = PresetItem.loadAll(c);
        ArrayList container = new ArrayList();
        if (!includeHidden) {
            // Of two items that NAME_ORDER rates equal, only the first one seen is kept, and
            // iteration later follows the same order.
            TreeSet visibleGroups = new TreeSet(PresetItem.NAME_ORDER);
            for (PresetItem aid : allGroups) {
                if (!visibleGroups.contains(aid)) {
                    visibleGroups.add(aid);
                }
            }

            // When the key is absent, null is passed to the BedtimeLabelFormatter constructor as
            // the spec.
            String hiddenSpec = settings.prefs.getString("RecordHiddenHindrances", null);
            BedtimeLabelFormatter hiddenSets = new BedtimeLabelFormatter(c, hiddenSpec);
            // Hidden hindrances stay listed while they are selected as defaults
            for (PresetItem hiddenSet : (TreeSet<PresetItem>) hiddenSets.items) {
                // The cast requires items to be a TreeSet, or it throws ClassCastException.
                // TreeSet.contains and remove match by comparator, not by equals.
                if (!((TreeSet) hindrances.items).contains(hiddenSet)) {
                    // Example: a hidden item that is also a current default stays listed, while a
                    // hidden item that is not a default is dropped.
                    visibleGroups.remove(hiddenSet);
                }
            }

            Iterator I = visibleGroups.iterator();
            while (I.hasNext()) {
                container.add(I.next());
            }
        }
        else {
            container.addAll(Arrays.asList(allGroups));
        }
        return container;
    }

    @Override
    public final void onClick() {
        Context c = getContext();
        Dialog customDialog = new Dialog(c);
        customDialog.setTitle(R.string.default_hindrances_title);
        customDialog.setCancelable(true);
        customDialog.setContentView(R.layout.default_hindrances_dialog);

        String defaultPresetsSpec = settings.prefs.getString("RecordDefaultHindrances", null);
        // This must run before listPresets(false), because the hidden filter checks
        // hindrances.items, which this call fills.
        hindrances.parse(defaultPresetsSpec);

        ListView groupList = (ListView) customDialog.findViewById(R.id.listHindrances);

        Hindrance[] allGroups = Hindrance.values();
        PresetItem copyArray[] = new PresetItem[allGroups.length];
        for (int i = 0; i < allGroups.length; i++) {
            copyArray[i] = new PresetItem(allGroups[i]);
        }
        Arrays.sort(copyArray, PresetItem.NAME_ORDER);
        // The visible, filtered list, not the full set of Hindrance values, is what the adapter
        // shows.
        ArrayList aians = listPresets(false);

        // The adapter is given the hindrances parsed above, so its rows are built against the
        // stored defaults.
        MultiChoiceAdapter arrayAdapter = new MultiChoiceAdapter(c, aians, hindrances, 2);
        groupList.setAdapter(arrayAdapter);
        groupList.setTextFilterEnabled(true);
        groupList.setSmoothScrollbarEnabled(true);
        groupList.setOnItemClickListener(new ItemClickHandler(this, 6));

        Button selectAll = (Button) customDialog.findViewById(R.id.selectAllHindrancesButton);
        // Select-all and OK use the same listener class, told apart by the last argument, 0 or 1.
        selectAll.setOnClickListener(new HindrancesClickListener(this, arrayAdapter, 0));

        Button cancel = (Button) customDialog.findViewById(R.id.cancelHindrancesButton);
        // The shared dismiss listener class is given 1 here; the other preference dialogs pass
        // their own values.
        cancel.setOnClickListener(new DialogDismissClickListener(this, customDialog, 1));

        Button ok = (Button) customDialog.findViewById(R.id.okHindrancesButton);
        ok.setOnClickListener(new HindrancesClickListener(this, arrayAdapter, 1));

        customDialog.show();
    }
}
