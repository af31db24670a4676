/*
 * Saves one of six multi-choice preferences when its dialog's confirm button is clicked, then
 * closes the dialog. The action code picks both the preference subclass that the stored Preference
 * is cast to and the numeric setting slot its selection is written under. It must match the
 * preference passed in, or the cast throws ClassCastException. Each selection is stored as the
 * string its toString produces.
 */
package app.prefs;

import android.app.Dialog;
import android.view.View;

import androidx.preference.Preference;

import com.rennotec.android.applications.sleepmeter.preferences.DefaultAidsPreference;
import com.rennotec.android.applications.sleepmeter.preferences.DefaultHindrancesPreference;
import com.rennotec.android.applications.sleepmeter.preferences.DefaultTagsPreference;
import com.rennotec.android.applications.sleepmeter.preferences.HideAidsPreference;
import com.rennotec.android.applications.sleepmeter.preferences.HideHindrancesPreference;
import com.rennotec.android.applications.sleepmeter.preferences.HideTagsPreference;

public final class DialogDismissClickListener implements View.OnClickListener {

    public final Dialog dialog;
    public final Preference preference;
    public final int action;

    public DialogDismissClickListener(Preference preference, Dialog dialog, int action) {
        this.action = action;
        this.preference = preference;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (this.action) {
            case 0:
                // Actions 0, 2 and 3 and the default branch save a field named selection; actions
                // 1 and 4 save a field named hindrances.
                DefaultAidsPreference prefs = (DefaultAidsPreference) this.preference;
                prefs.settings.setStringSetting(prefs.selection.toString(), 15);
                // The dialog is dismissed only after the write returns, so if setStringSetting
                // throws, the dialog stays open.
                this.dialog.dismiss();
                return;
            case 1:
                DefaultHindrancesPreference prefs2 = (DefaultHindrancesPreference) this.preference;
                prefs2.settings.setStringSetting(prefs2.hindrances.toString(), 20);
                this.dialog.dismiss();
                return;
            case 2:
                DefaultTagsPreference prefs3 = (DefaultTagsPreference) this.preference;
                prefs3.settings.setStringSetting(prefs3.selection.toString(), 22);
                this.dialog.dismiss();
                return;
            case 3:
                HideAidsPreference prefs4 = (HideAidsPreference) this.preference;
                prefs4.settings.setStringSetting(prefs4.selection.toString(), 14);
                this.dialog.dismiss();
                return;
            case 4:
                HideHindrancesPreference prefs5 = (HideHindrancesPreference) this.preference;
                prefs5.settings.setStringSetting(prefs5.hindrances.toString(), 19);
                this.dialog.dismiss();
                return;
            // Every action code other than 0 to 4 lands here, so an unknown code is treated as the
            // hide-tags preference.
            default:
                HideTagsPreference prefs6 = (HideTagsPreference) this.preference;
                prefs6.settings.setStringSetting(prefs6.selection.toString(), 21);
                this.dialog.dismiss();
                return;
        }
    }
}
