/*
 * Preference screen built from the user_settings XML resource, rooted at the given key, with
 * preferences_title as its title.
 */
package app.sleep;

import android.os.Bundle;

public class SettingsPreferenceFragment extends PreferencesFragment {
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.user_settings, rootKey);
    }

    @Override
    public final int getTitleResId() {
        return R.string.preferences_title;
    }
}
