/*
 * Lets the user choose default aids in a multi-choice dialog. The defaults and the hidden aids are
 * strings in the app's preferences under "RecordDefaultAids" and "RecordHiddenAids". onClick()
 * loads the defaults into the selection field and then builds the visible list with
 * listAids(false), whose hidden-aid filter reads that selection. The list and selection go to a
 * MultiChoiceAdapter, and the adapter and this preference go to the item and button listeners.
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

import app.prefs.AidsClickListener;
import app.prefs.DialogDismissClickListener;

import app.sleep.ItemClickHandler;
import app.sleep.MultiChoiceAdapter;
import app.sleep.SelectionSet;
import app.sleep.SettingsStore;
import app.sleep.Sound;
import app.sleep.SleepAid;

public class DefaultAidsPreference extends Preference {
    /**
     * Gives access to the app's shared preferences through its prefs field; both spec keys are
     * read through it.
     */
    public final SettingsStore settings;
    /**
     * Holds the default aids. It is reloaded from the stored spec on every click, read by
     * listAids(false), and handed to the adapter.
     */
    public final SelectionSet selection;

    /**
     * Every constructor must set both final fields, and all three do it the same way.
     */
    public DefaultAidsPreference(Context context) {
        super(context);
        settings = new SettingsStore(getContext());
        selection = new SelectionSet(getContext(), 0);
    }

    public DefaultAidsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        settings = new SettingsStore(getContext());
        selection = new SelectionSet(getContext(), 0);
    }

    public DefaultAidsPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        settings = new SettingsStore(getContext());
        selection = new SelectionSet(getContext(), 0);
    }

    /**
     * Returns a raw list of Sound objects. With includeHidden true, it holds every loaded aid in
     * load order, including any that match SleepAid.NONE. With false, it holds the aids sorted,
     * deduplicated and filtered as below.
     */
    public final ArrayList listAids(boolean includeHidden) {
        Context c = getContext();
        Sound[] allAids = Sound.loadAll(c);
        ArrayList container = new ArrayList();
        if (!includeHidden) {
            // Ordering and duplicate detection both use Sound.comparator, so of two aids it rates
            // equal, only the first one seen is kept.
            TreeSet visibleAids = new TreeSet(Sound.comparator);
            for (Sound aid : allAids) {
                if (!aid.matches(SleepAid.NONE) && !visibleAids.contains(aid)) {
                    visibleAids.add(aid);
                }
            }

            // When the key is absent, null is passed on to SelectionSet as the spec.
            String hiddenSpec = settings.prefs.getString("RecordHiddenAids", null);
            SelectionSet hiddenSet = new SelectionSet(0, c, hiddenSpec);
            // Hidden aids stay listed while they are selected as defaults
            for (Sound hiddenAid : (TreeSet<Sound>) hiddenSet.items) {
                // Example: a hidden aid that is also a current default stays in the list, while a
                // hidden aid that is not a default is removed.
                if (!selection.items.contains(hiddenAid)) {
                    visibleAids.remove(hiddenAid);
                }
            }

            Iterator I = visibleAids.iterator();
            while (I.hasNext()) {
                container.add(I.next());
            }
        }
        else {
            container.addAll(Arrays.asList(allAids));
        }
        return container;
    }

    @Override
    public final void onClick() {
        Context c = getContext();
        Dialog customDialog = new Dialog(c);
        customDialog.setTitle(R.string.default_aids_title);
        customDialog.setCancelable(true);
        customDialog.setContentView(R.layout.default_aids_dialog);

        String defaultAidsSpec = settings.prefs.getString("RecordDefaultAids", null);
        // This must run before listAids(false), which checks hidden aids against this selection.
        selection.load(defaultAidsSpec);

        ListView aidList = (ListView) customDialog.findViewById(R.id.listAids);

        // All aid values except the first one
        SleepAid[] allAids = SleepAid.values();
        Sound[] copyArray = new Sound[allAids.length - 1];
        for (int i = 1; i < allAids.length; i++) {
            copyArray[i - 1] = new Sound(allAids[i]);
        }
        Arrays.sort(copyArray, Sound.comparator);
        ArrayList aians = listAids(false);

        // The adapter is given the selection loaded above, so its rows are built against the
        // stored defaults.
        MultiChoiceAdapter arrayAdapter = new MultiChoiceAdapter(c, aians, selection, 1);
        aidList.setAdapter(arrayAdapter);
        aidList.setTextFilterEnabled(true);
        aidList.setSmoothScrollbarEnabled(true);
        aidList.setOnItemClickListener(new ItemClickHandler(this, 5));

        Button selectAll = (Button) customDialog.findViewById(R.id.selectAllButton);
        // Select-all and OK use the same listener class, told apart by the last argument, 0 or 1.
        selectAll.setOnClickListener(new AidsClickListener(this, arrayAdapter, 0));

        Button cancel = (Button) customDialog.findViewById(R.id.cancelButton);
        cancel.setOnClickListener(new DialogDismissClickListener(this, customDialog, 0));

        Button ok = (Button) customDialog.findViewById(R.id.okButton);
        ok.setOnClickListener(new AidsClickListener(this, arrayAdapter, 1));

        customDialog.show();
    }
}
