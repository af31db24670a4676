/*
 * Shows the built-in aids in a multi-choice dialog where the user marks which ones are hidden. The
 * selection is loaded from "RecordHiddenAids", the same key DefaultAidsPreference.listAids reads
 * to drop hidden aids from its defaults dialog. The dialog has hide-all, show-all and cancel
 * buttons but no OK button, and item clicks go to an ItemClickHandler built with this preference.
 */
package com.rennotec.android.applications.sleepmeter.preferences;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ListView;

import androidx.preference.Preference;

import com.rennotec.android.applications.sleepmeter.R;

import java.util.Arrays;

import app.prefs.DialogDismissClickListener;
import app.prefs.HideAidsClickListener;

import app.sleep.ItemClickHandler;
import app.sleep.MultiChoiceAdapter;
import app.sleep.SelectionSet;
import app.sleep.SettingsStore;
import app.sleep.Sound;
import app.sleep.SleepAid;

public class HideAidsPreference extends Preference {
    public final SettingsStore settings;
    /**
     * Holds the hidden aids, reloaded from the stored spec on every click and handed to the
     * adapter.
     */
    public final SelectionSet selection;

    public HideAidsPreference(Context context) {
        super(context);
        settings = new SettingsStore(getContext());
        selection = new SelectionSet(getContext(), 0);
    }

    public HideAidsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        settings = new SettingsStore(getContext());
        selection = new SelectionSet(getContext(), 0);
    }

    public HideAidsPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        settings = new SettingsStore(getContext());
        selection = new SelectionSet(getContext(), 0);
    }

    @Override
    public final void onClick() {
        Context c = getContext();
        Dialog customDialog = new Dialog(c);
        customDialog.setTitle(R.string.hidden_aids_title);
        customDialog.setCancelable(true);
        customDialog.setContentView(R.layout.hidden_aids_dialog);

        String sourceStringSpec = settings.prefs.getString("RecordHiddenAids", null);
        // The selection is read again on each click, so the dialog always starts from the stored
        // value. A missing key passes null.
        selection.load(sourceStringSpec);

        ListView aidList = (ListView) customDialog.findViewById(R.id.listHiddenAids);

        // All aid values except the first one
        SleepAid[] tidList = SleepAid.values();
        // The array is one shorter than the list of values; with n values, it holds the n-1 that
        // follow the first, each wrapped in a Sound.
        Sound[] copyArray = new Sound[tidList.length - 1];
        for (int i = 1; i < tidList.length; i++) {
            copyArray[i - 1] = new Sound(tidList[i]);
        }
        Arrays.sort(copyArray, Sound.comparator);

        // The full sorted array is shown with no hidden filtering, so hidden aids stay listed and
        // can be switched back.
        MultiChoiceAdapter arrayAdapter = new MultiChoiceAdapter(c, copyArray, selection, 1);
        aidList.setAdapter(arrayAdapter);
        aidList.setTextFilterEnabled(true);
        aidList.setSmoothScrollbarEnabled(true);
        aidList.setOnItemClickListener(new ItemClickHandler(this, 8));

        Button hideAll = (Button) customDialog.findViewById(R.id.hideAllButton);
        // Hide-all and show-all use the same listener class, told apart by the last argument, 0 or
        // 1.
        hideAll.setOnClickListener(new HideAidsClickListener(this, arrayAdapter, 0));

        Button showAll = (Button) customDialog.findViewById(R.id.showAllButton);
        showAll.setOnClickListener(new HideAidsClickListener(this, arrayAdapter, 1));

        Button cancel = (Button) customDialog.findViewById(R.id.cancelHiddenAidsButton);
        cancel.setOnClickListener(new DialogDismissClickListener(this, customDialog, 3));

        customDialog.show();
    }
}
