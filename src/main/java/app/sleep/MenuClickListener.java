/*
 * Routes clicks on RecordFragment's buttons by action code: adding and removing wake-up holes,
 * opening time pickers for a hole's start or end, opening the bedtime date and time pickers, and
 * adding, editing or removing dream rules. Row buttons find their row through the Integer tag on
 * their parent view, so the row layout must set that tag. Actions 0 and 6 behave the same, as do
 * actions 7 and 9.
 */
package app.sleep;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.TreeSet;

public final class MenuClickListener implements View.OnClickListener {

    public final int action;
    public final RecordFragment menu;

    public MenuClickListener(RecordFragment menu, int action)
    {
        this.action = action;
        this.menu = menu;
    }

    @Override
    public final void onClick(View v)
    {
        // Row buttons carry their row index in the parent view's tag.
        switch (action) {
            case 0:
                menu.addHole();
                break;
            case 1: {
                // intValue() selects the index form of remove, deleting the hole at that row; the
                // three refresh calls then redraw the holes, the duration totals and the menu
                // state.
                menu.holes.remove(((Integer) ((ViewGroup) v.getParent()).getTag()).intValue());
                menu.updateHolesView();
                menu.updateDurationTexts();
                menu.updateMenuItemState();
                break;
            }
            case 2: {
                int index = (Integer) ((ViewGroup) v.getParent()).getTag();
                // Stored minutes are split into hour and minute for the picker, so 450 opens at 7
                // and 30; the 1 here and the 2 in action 3 tell the dialog which end of hole index
                // it edits.
                int minutes = ((HoleEntry) menu.holes.get(index)).startMinutes;
                new TimePickerDialog2(menu, minutes / 60, minutes % 60, index, 1,
                        menu.preferences, menu.entryMode == 3).show();
                break;
            }
            case 3: {
                int index = (Integer) ((ViewGroup) v.getParent()).getTag();
                int minutes = ((HoleEntry) menu.holes.get(index)).endMinutes;
                new TimePickerDialog2(menu, minutes / 60, minutes % 60, index, 2,
                        menu.preferences, menu.entryMode == 3).show();
                break;
            }
            case 4:
                RecordFragment.showBedtimeDatePicker(menu, v);
                break;
            case 5:
                RecordFragment.showBedtimeTimePicker(menu, v);
                break;
            case 6:
                menu.addHole();
                break;
            case 7: {
                AppCompatActivity activity = (AppCompatActivity) menu.getActivity();
                // New rules use callback mode 1, which adds the chosen schedule to menu.dreams.
                ItemChosenCallback callback = new ItemChosenCallback(menu, 1);
                new GraphVisibilityDialog(activity, callback).show();
                break;
            }
            case 8: {
                AppCompatActivity activity = (AppCompatActivity) menu.getActivity();
                // Editing uses callback mode 0, which only refreshes the view, so no second copy
                // of the rule is added.
                ItemChosenCallback callback = new ItemChosenCallback(menu, 0);
                int index = (Integer) ((ViewGroup) v.getParent()).getTag();
                // The dialog edits a copy of the state, offset and times, so the stored schedule
                // stays unchanged until the callback runs.
                DebtSchedule original = (DebtSchedule) menu.dreams.items.get(index);
                GraphVisibilityDialog dialog = new GraphVisibilityDialog(activity);
                dialog.callback = callback;
                dialog.selection = original;
                DebtSchedule edited = new DebtSchedule();
                dialog.settings = edited;
                edited.state = original.state;
                edited.offset = original.offset;
                TreeSet entries = edited.times;
                entries.clear();
                entries.addAll(original.times);
                dialog.initViews();
                dialog.show();
                break;
            }
            case 9: {
                AppCompatActivity activity = (AppCompatActivity) menu.getActivity();
                ItemChosenCallback callback = new ItemChosenCallback(menu, 1);
                new GraphVisibilityDialog(activity, callback).show();
                break;
            }
            default: {
                RuleList dreams = menu.dreams;
                int index = (Integer) ((ViewGroup) v.getParent()).getTag();
                // A negative or stale index removes nothing, but the dreams view is redrawn either
                // way.
                if (index >= 0) {
                    ArrayList items = dreams.items;
                    if (index < items.size()) {
                        items.remove(index);
                    }
                }
                menu.updateDreamsView();
                break;
            }
        }
    }
}
