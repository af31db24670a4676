/*
 * Lets the user choose default tags in a multi-choice dialog of Aid entries. The defaults and the
 * hidden tags are strings in the app's preferences under "RecordDefaultTags" and
 * "RecordHiddenTags". onClick() loads the defaults into the selection field and then builds the
 * visible list with listTags(false), whose hidden-tag filter reads that selection. The list and
 * selection go to a MultiChoiceAdapter, and the adapter and this preference go to the item and
 * button listeners.
 */
package com.rennotec.android.applications.sleepmeter.preferences;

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
import app.prefs.TagsClickListener;

import app.sleep.Aid;
import app.sleep.ItemClickHandler;
import app.sleep.MultiChoiceAdapter;
import app.sleep.SelectionSet;
import app.sleep.SettingsStore;

import util.StringBuilders;

public class DefaultTagsPreference extends Preference {
    /**
     * Gives access to the app's shared preferences through its prefs field; both spec keys are
     * read through it.
     */
    public final SettingsStore settings;
    /**
     * Holds the default tags. It is reloaded from the stored spec on every click, read by
     * listTags(false), and handed to the adapter.
     */
    public final SelectionSet selection;

    /**
     * Every constructor must set both final fields, and all three do it the same way.
     */
    public DefaultTagsPreference(Context context) {
        super(context);
        settings = new SettingsStore(getContext());
        selection = new SelectionSet(getContext(), 1);
    }

    public DefaultTagsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        settings = new SettingsStore(getContext());
        selection = new SelectionSet(getContext(), 1);
    }

    public DefaultTagsPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        settings = new SettingsStore(getContext());
        selection = new SelectionSet(getContext(), 1);
    }

    /**
     * Returns a raw list of Aid objects. With includeHidden true, it holds every loaded tag in
     * load order. With false, it holds the tags sorted and deduplicated by Aid.NAME_ORDER, with
     * hidden tags removed unless they are current defaults.
     */
    public final ArrayList listTags(boolean includeHidden) {
        Context c = getContext();
        Aid[] allTags = Aid.loadAll(c);
        ArrayList container = new ArrayList();
        if (!includeHidden) {
            // Of two tags that NAME_ORDER rates equal, only the first one seen is kept, and the
            // output list follows this order.
            TreeSet visibleTags = new TreeSet(Aid.NAME_ORDER);
            for (Aid aid : allTags) {
                if (!visibleTags.contains(aid)) {
                    visibleTags.add(aid);
                }
            }

            // When the key is absent, null is passed on to SelectionSet as the spec.
            String hiddenSpec = settings.prefs.getString("RecordHiddenTags", null);
            SelectionSet hiddenSet = new SelectionSet(1, c, hiddenSpec);
            // Hidden tags stay listed while they are selected as defaults
            for (Aid hiddenTag : (TreeSet<Aid>) hiddenSet.items) {
                // Example: a hidden tag that is also a current default stays listed, while a
                // hidden tag that is not a default is dropped.
                if (!selection.items.contains(hiddenTag)) {
                    visibleTags.remove(hiddenTag);
                }
            }

            Iterator I = visibleTags.iterator();
            while (I.hasNext()) {
                container.add(I.next());
            }
        }
        else {
            container.addAll(Arrays.asList(allTags));
        }
        return container;
    }

    @Override
    public final void onClick() {
        Context c = getContext();
        Dialog customDialog = new Dialog(c);
        customDialog.setTitle(R.string.default_tags_title);
        customDialog.setCancelable(true);
        customDialog.setContentView(R.layout.default_tags_dialog);

        String defaultTagsSpec = settings.prefs.getString("RecordDefaultTags", null);
        // This must run before listTags(false), which checks hidden tags against this selection.
        selection.load(defaultTagsSpec);

        ListView tagList = (ListView) customDialog.findViewById(R.id.listTags);

        int[] tidList = StringBuilders.values(14);
        Aid[] allTags = new Aid[tidList.length];
        for (int i = 0; i < tidList.length; i++) {
            allTags[i] = new Aid(tidList[i]);
        }
        Arrays.sort(allTags, Aid.NAME_ORDER);
        ArrayList aians = listTags(false);

        // The adapter is given the selection loaded above, so its rows are built against the
        // stored defaults.
        MultiChoiceAdapter arrayAdapter = new MultiChoiceAdapter(c, aians, selection, 3);
        tagList.setAdapter(arrayAdapter);
        tagList.setTextFilterEnabled(true);
        tagList.setSmoothScrollbarEnabled(true);
        tagList.setOnItemClickListener(new ItemClickHandler(this, 7));

        Button selectAll = (Button) customDialog.findViewById(R.id.selectAllTagsButton);
        // Select-all and OK use the same listener class, told apart by the last argument, 0 or 1.
        selectAll.setOnClickListener(new TagsClickListener(this, arrayAdapter, 0));

        Button cancel = (Button) customDialog.findViewById(R.id.cancelTagsButton);
        cancel.setOnClickListener(new DialogDismissClickListener(this, customDialog, 2));

        Button ok = (Button) customDialog.findViewById(R.id.okTagsButton);
        ok.setOnClickListener(new TagsClickListener(this, arrayAdapter, 1));

        customDialog.show();
    }
}
