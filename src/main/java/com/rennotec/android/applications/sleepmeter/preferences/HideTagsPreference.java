/*
 * Shows a fixed set of tags in a multi-choice dialog where the user marks which ones are hidden.
 * The set is built from the ids returned by StringBuilders.values(14), with one Aid each, sorted
 * by name. The selection is loaded from "RecordHiddenTags", the same key
 * DefaultTagsPreference.listTags reads to drop hidden tags from its defaults dialog. The dialog
 * has hide-all, show-all and cancel buttons but no OK button.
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
import app.prefs.HideTagsClickListener;

import app.sleep.Aid;
import app.sleep.ItemClickHandler;
import app.sleep.MultiChoiceAdapter;
import app.sleep.SelectionSet;
import app.sleep.SettingsStore;

import util.StringBuilders;

public class HideTagsPreference extends Preference {
    public final SettingsStore settings;
    /**
     * Holds the hidden tags, reloaded from the stored spec on every click and handed to the
     * adapter.
     */
    public final SelectionSet selection;

    /**
     * Every constructor must set both final fields, and all three do it the same way.
     */
    public HideTagsPreference(Context context) {
        super(context);
        settings = new SettingsStore(getContext());
        selection = new SelectionSet(getContext(), 1);
    }

    public HideTagsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        settings = new SettingsStore(getContext());
        selection = new SelectionSet(getContext(), 1);
    }

    public HideTagsPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        settings = new SettingsStore(getContext());
        selection = new SelectionSet(getContext(), 1);
    }

    @Override
    public final void onClick() {
        Context c = getContext();
        Dialog customDialog = new Dialog(c);
        customDialog.setTitle(R.string.hidden_tags_title);
        customDialog.setCancelable(true);
        customDialog.setContentView(R.layout.hidden_tags_dialog);

        String sourceStringSpec = settings.prefs.getString("RecordHiddenTags", null);
        // The selection is read again on each click, so the dialog always starts from the stored
        // value. A missing key passes null.
        selection.load(sourceStringSpec);

        ListView tagList = (ListView) customDialog.findViewById(R.id.listHiddenTags);

        int[] tidList = StringBuilders.values(14);
        Aid[] allTags = new Aid[tidList.length];
        for (int i = 0; i < tidList.length; i++) {
            allTags[i] = new Aid(tidList[i]);
        }
        // Rows appear in Aid.NAME_ORDER, not in the order of the ids.
        Arrays.sort(allTags, Aid.NAME_ORDER);

        // The full sorted array is shown with no hidden filtering, so hidden tags stay listed and
        // can be switched back.
        MultiChoiceAdapter arrayAdapter = new MultiChoiceAdapter(c, allTags, selection, 3);
        tagList.setAdapter(arrayAdapter);
        tagList.setTextFilterEnabled(true);
        tagList.setSmoothScrollbarEnabled(true);
        tagList.setOnItemClickListener(new ItemClickHandler(this, 10));

        Button hideAll = (Button) customDialog.findViewById(R.id.hideAllTagsButton);
        // Hide-all and show-all use the same listener class, told apart by the last argument, 0 or
        // 1.
        hideAll.setOnClickListener(new HideTagsClickListener(this, arrayAdapter, 0));

        Button showAll = (Button) customDialog.findViewById(R.id.showAllTagsButton);
        showAll.setOnClickListener(new HideTagsClickListener(this, arrayAdapter, 1));

        Button cancel = (Button) customDialog.findViewById(R.id.cancelHiddenTagsButton);
        cancel.setOnClickListener(new DialogDismissClickListener(this, customDialog, 5));

        customDialog.show();
    }

}
