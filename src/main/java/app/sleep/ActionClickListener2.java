/*
 * Shared click handler whose action code picks one of eight behaviours on the target object, with
 * extra supplying the view, adapter or dialog that behaviour needs. Actions 1 and 6 clear a
 * selection and refresh the list adapter. Actions 2 to 5 refresh a summary and dismiss the dialog.
 * Action 0 opens a tag picker, and any other code saves the chosen days. Target and extra must
 * match the casts for the chosen action, or the click throws ClassCastException.
 */
package app.sleep;

import android.app.Dialog;
import android.view.View;

import callbacks.ResultCallback;
import com.rennotec.android.applications.sleepmeter.preferences.WeekendPreference;

import java.util.HashSet;

public final class ActionClickListener2 implements View.OnClickListener {

    public final Object target;
    public final int action;
    public final Object extra;

    public ActionClickListener2(Object target, int action, Object extra) {
        this.action = action;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                // Extra must be a View here and is used only for its Context; the picker is given
                // the fragment's selectedGraphs and a callback built from the fragment.
                ScreenshotSettingsFragment f = (ScreenshotSettingsFragment) target;
                new TagSelectionDialog(((View) extra).getContext(), f.selectedGraphs,
                    R.string.add_tag_button,
                    new ResultCallback(f)).show();
                break;
            case 1:
                ((DebtSchedule) ((GraphVisibilityDialog) target).settings).times.clear();
                ((MultiChoiceAdapter) extra).notifyDataSetChanged();
                break;
            case 2:
                ((GraphVisibilityDialog) target).updateSummary();
                ((Dialog) extra).dismiss();
                break;
            case 3:
                ((OptionDialogListener) target).parent.updateAidsText();
                ((Dialog) extra).dismiss();
                break;
            case 4:
                ((OptionDialogListener) target).parent.updateHindrancesText();
                ((Dialog) extra).dismiss();
                break;
            case 5:
                ((OptionDialogListener) target).parent.updateTagsText();
                ((Dialog) extra).dismiss();
                break;
            case 6:
                ((WeekendPreference) target).selectedDays.clear();
                ((MultiChoiceAdapter) extra).notifyDataSetChanged();
                break;
            default:
                // Joins the selected day numbers with commas in the set's iteration order; an
                // empty set yields an empty string.
                StringBuilder builder = new StringBuilder();
                WeekendPreference AbstractListPreference2 = (WeekendPreference) target;
                for (Integer day : (HashSet<Integer>) AbstractListPreference2.selectedDays) {
                    if (builder.length() > 0) {
                        builder.append(',');
                    }
                    builder.append(day.toString());
                }
                String configValue = builder.toString();
                // Only the exact string "1,7" is reordered, to "7,1"; every other combination is
                // stored as joined.
                if (configValue.equals("1,7")) {
                    configValue = "7,1";
                }
                // The value is saved under setting key 23 before the dialog is dismissed.
                AbstractListPreference2.settings.setStringSetting(configValue, 23);
                ((Dialog) extra).dismiss();
                break;
        }
    }
}
