package app.sleep;

import android.os.Bundle;

/**
 * Record preference screen: inflates its XML resource under root key s.
 */
public class SettingsFragment extends PreferencesFragment
{

    @Override
    public final int getTitleResId() {
        return R.string.preferences_title;
    }

    @Override
    public final void onCreatePreferences(Bundle b, String s)
    {
        setPreferencesFromResource(2132082693, s);
    }

}
