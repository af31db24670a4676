package app.sleep;

import android.os.Bundle;

/**
 * Preference screen that uses PreferencesTheme and inflates its XML resource under root key s.
 */
public class SettingsFragment extends PreferencesFragment
{

    @Override
    public final int getThemeResId() {
        return R.style.PreferencesTheme;
    }

    @Override
    public final void onCreatePreferences(String s, Bundle b)
    {
        inflatePreferences(s, 2132082693);
    }

}
