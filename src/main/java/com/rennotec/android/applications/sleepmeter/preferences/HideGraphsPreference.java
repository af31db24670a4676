/*
 * Opens a TagSelectionDialog for choosing hidden graphs. The dialog starts from the set stored
 * under "GraphHiddenGraphs" and gets a PackageQueryHelper built with this preference.
 */
package com.rennotec.android.applications.sleepmeter.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.rennotec.android.applications.sleepmeter.R;

import app.prefs.PackageQueryHelper;

import app.sleep.EnumSetValue;
import app.sleep.SettingsStore;
import app.sleep.TagSelectionDialog;

public class HideGraphsPreference extends Preference {
    /**
     * Gives access to the app's shared preferences through its prefs field.
     */
    public final SettingsStore settings;

    public HideGraphsPreference(Context context) {
        super(context);
        settings = new SettingsStore(getContext());
    }

    public HideGraphsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        settings = new SettingsStore(getContext());
    }

    public HideGraphsPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        settings = new SettingsStore(getContext());
    }

    @Override
    public final void onClick() {
        // The key is read again on each click, so the dialog starts from the stored value. A
        // missing key passes null to EnumSetValue.
        String hiddenGraphsSpecification = settings.prefs.getString("GraphHiddenGraphs", null);
        EnumSetValue hiddenGraphs = new EnumSetValue(hiddenGraphsSpecification);

        Context c = getContext();
        TagSelectionDialog dialog = new TagSelectionDialog(c, hiddenGraphs,
                R.string.hide_graphs_title, new PackageQueryHelper(this));
        dialog.show();
    }
}
