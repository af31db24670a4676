/*
 * Shows every Hindrance value in a multi-choice dialog where the user marks which ones are hidden.
 * The marks are parsed from "RecordHiddenHindrances", the same key
 * DefaultHindrancesPreference.listPresets reads to drop hidden items from its defaults dialog. The
 * dialog has hide-all, show-all and cancel buttons but no OK button, and item clicks go to an
 * ItemClickHandler built with this preference.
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

import java.util.Arrays;

import app.prefs.DialogDismissClickListener;
import app.prefs.HideHindrancesClickListener;

import app.sleep.Hindrance;
import app.sleep.ItemClickHandler;
import app.sleep.MultiChoiceAdapter;
import app.sleep.PresetItem;
import app.sleep.SettingsStore;

public class HideHindrancesPreference extends Preference {
    public final SettingsStore settings;
    /**
     * Holds the hidden hindrances, re-parsed from the stored spec on every click and handed to the
     * adapter.
     */
    public final BedtimeLabelFormatter hindrances;

    /**
     * Every constructor must set both final fields, and all three do it the same way.
     */
    public HideHindrancesPreference(Context context) {
        super(context);
        settings = new SettingsStore(getContext());
        hindrances = new BedtimeLabelFormatter(getContext(), 14);
    }

    public HideHindrancesPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        settings = new SettingsStore(getContext());
        hindrances = new BedtimeLabelFormatter(getContext(), 14);
    }

    public HideHindrancesPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        settings = new SettingsStore(getContext());
        hindrances = new BedtimeLabelFormatter(getContext(), 14);
    }

    @Override
    public final void onClick() {
        Context c = getContext();
        Dialog customDialog = new Dialog(c);
        customDialog.setTitle(R.string.hidden_hindrances_title);
        customDialog.setCancelable(true);
        customDialog.setContentView(R.layout.hidden_hindrances_dialog);

        String sourceStringSpec = settings.prefs.getString("RecordHiddenHindrances", null);
        // The spec is parsed again on each click, so the dialog always starts from the stored
        // value. A missing key passes null.
        hindrances.parse(sourceStringSpec);

        ListView groupList = (ListView) customDialog.findViewById(R.id.listHiddenHindrances);

        Hindrance[] allGroups = Hindrance.values();
        // Unlike the aids dialog, no value is skipped: n Hindrance values give n PresetItem
        // entries, sorted by name below.
        PresetItem copyArray[] = new PresetItem[allGroups.length];
        for (int i = 0; i < allGroups.length; i++) {
            copyArray[i] = new PresetItem(allGroups[i]);
        }
        Arrays.sort(copyArray, PresetItem.NAME_ORDER);

        // The full sorted array is shown with no hidden filtering, so hidden entries stay listed
        // and can be switched back.
        MultiChoiceAdapter arrayAdapter = new MultiChoiceAdapter(c, copyArray, hindrances, 2);
        groupList.setAdapter(arrayAdapter);
        groupList.setTextFilterEnabled(true);
        groupList.setSmoothScrollbarEnabled(true);
        groupList.setOnItemClickListener(new ItemClickHandler(this, 9));

        Button hideAll = (Button) customDialog.findViewById(R.id.hideAllHindrancesButton);
        // Hide-all and show-all use the same listener class, told apart by the last argument, 0 or
        // 1.
        hideAll.setOnClickListener(new HideHindrancesClickListener(this, arrayAdapter, 0));

        Button showAll = (Button) customDialog.findViewById(R.id.showAllHindrancesButton);
        showAll.setOnClickListener(new HideHindrancesClickListener(this, arrayAdapter, 1));

        Button cancel = (Button) customDialog.findViewById(R.id.cancelHiddenHindrancesButton);
        cancel.setOnClickListener(new DialogDismissClickListener(this, customDialog, 4));

        customDialog.show();
    }

}
