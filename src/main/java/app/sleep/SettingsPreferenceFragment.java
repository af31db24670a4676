package app.sleep;

import android.os.Bundle;

public class SettingsPreferenceFragment extends PreferencesFragment {
    @Override
    public final void onCreatePreferences(String rootKey, Bundle savedInstanceState) {
        loadPreferences(rootKey, R.xml.user_settings);
    }

    @Override
    public final int getThemeResId() {
        // The id returned here is a string resource, the preferences title.
        return R.string.preferences_title;
    }
}
