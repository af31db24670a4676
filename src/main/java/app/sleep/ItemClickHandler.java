/*
 * Routes list-row clicks according to the which code given at construction. Most codes toggle the
 * clicked item in a selection set held by the owner and then set the row's check mark from the
 * set's new state. Code 1 opens the sleep detail dialog for the row id, and code 12 sets a graph
 * type and reloads the graph. The owner is an untyped Object cast in each case, so each code must
 * be paired with its matching owner type. Toggles change the owner's set in place, and nothing
 * here saves it.
 */
package app.sleep;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import com.rennotec.android.applications.sleepmeter.preferences.DefaultAidsPreference;
import com.rennotec.android.applications.sleepmeter.preferences.DefaultHindrancesPreference;
import com.rennotec.android.applications.sleepmeter.preferences.DefaultTagsPreference;
import com.rennotec.android.applications.sleepmeter.preferences.HideAidsPreference;
import com.rennotec.android.applications.sleepmeter.preferences.HideHindrancesPreference;
import com.rennotec.android.applications.sleepmeter.preferences.HideTagsPreference;
import com.rennotec.android.applications.sleepmeter.preferences.WeekendPreference;
import labels.BedtimeLabelFormatter;

import java.util.TreeSet;

public final class ItemClickHandler implements AdapterView.OnItemClickListener {

    /**
     * Pairs of which and owner: 0 TagSelectionDialog, 1 SleepListFragment, 2 and 3
     * OptionDialogListener, 5 to 10 the preference classes, 11 WeekendPreference, 12
     * GraphVisibilityDialog.
     */
    public ItemClickHandler(Object owner, int which) {
        this.which = which;
        this.owner = owner;
    }

    public final int which;
    public final Object owner;

    @Override
    public final void onItemClick(AdapterView parent, View v, int pos, long id) {
        switch (which) {
            case 1:
                SleepListFragment fragment0 = (SleepListFragment) this.owner;
                // Identifies the record by the adapter's row id, not by pos.
                new SleepDetailDialog(v.getContext(), id, fragment0, fragment0).show();
                break;
            case 0: {
                TagSelectionDialog dialog1 = (TagSelectionDialog) this.owner;
                CheckedTextView cb1 = v.findViewById(android.R.id.text1);
                CategoryItem item1 = (CategoryItem) parent.getItemAtPosition(pos);
                // Present items are removed and absent ones added; the check mark then mirrors the
                // set after the change.
                if (dialog1.tags.contains(item1.category))
                    dialog1.tags.remove(item1.category);
                else
                    dialog1.tags.add(item1.category);
                cb1.setChecked(dialog1.tags.contains(item1.category));
            } break;
            case 2: {
                OptionDialogListener listener2 = (OptionDialogListener) this.owner;
                CheckedTextView cb2 = v.findViewById(android.R.id.text1);
                Sound item2 = (Sound) parent.getItemAtPosition(pos);
                // Removal goes to the items set directly, while adding goes through the wrapper's
                // add method.
                if (listener2.parent.aids.items.contains(item2)) {
                    listener2.parent.aids.items.remove(item2);
                } else {
                    listener2.parent.aids.add(item2);
                }
                cb2.setChecked(listener2.parent.aids.items.contains(item2));
            } break;
            case 3: {
                OptionDialogListener listener3 = (OptionDialogListener) owner;
                CheckedTextView cb3 = v.findViewById(android.R.id.text1);
                PresetItem item3 = (PresetItem) parent.getItemAtPosition(pos);
                if (((TreeSet) listener3.parent.hindrances.items).contains(item3)) {
                    ((TreeSet) listener3.parent.hindrances.items).remove(item3);
                } else {
                    if (!((TreeSet) listener3.parent.hindrances.items).contains(item3))
                        ((TreeSet) listener3.parent.hindrances.items).add(item3);
                }
                cb3.setChecked(((TreeSet) listener3.parent.hindrances.items).contains(item3));
            } break;
            // Any other value of which, including negatives, lands here and expects an
            // OptionDialogListener owner and Aid (tag) items.
            case 5: case 8: {
                // Default (5) and hidden (8) aids preferences: toggles the aid (a Sound).
                SelectionSet set5 = which == 5 ? ((DefaultAidsPreference) owner).selection
                        : ((HideAidsPreference) owner).selection;
                CheckedTextView cb5 = v.findViewById(android.R.id.text1);
                Sound item5 = (Sound) parent.getItemAtPosition(pos);
                // The check mark is set from the set's actual membership after the toggle.
                if (set5.items.contains(item5)) {
                    set5.items.remove(item5);
                } else {
                    set5.add(item5);
                }
                cb5.setChecked(set5.items.contains(item5));
            } break;
            case 6: case 9: {
                // Default (6) and hidden (9) hindrances preferences: toggles the PresetItem.
                BedtimeLabelFormatter set6 = which == 6 ? ((DefaultHindrancesPreference) owner).hindrances
                        : ((HideHindrancesPreference) owner).hindrances;
                CheckedTextView cb6 = v.findViewById(android.R.id.text1);
                PresetItem item6 = (PresetItem) parent.getItemAtPosition(pos);
                // remove returns false when the item was absent, so one call both tests and
                // removes; clicking an unchecked row adds the item, and clicking it again removes
                // it.
                if (!set6.items.remove(item6)) {
                    set6.items.add(item6);
                }
                cb6.setChecked(set6.items.contains(item6));
            } break;
            case 7: case 10: {
                // Default (7) and hidden (10) tags preferences: toggles the tag (an Aid).
                SelectionSet set7 = which == 7 ? ((DefaultTagsPreference) owner).selection
                        : ((HideTagsPreference) owner).selection;
                CheckedTextView cb7 = v.findViewById(android.R.id.text1);
                Aid item7 = (Aid) parent.getItemAtPosition(pos);
                if (!set7.items.remove(item7)) {
                    set7.items.add(item7);
                }
                cb7.setChecked(set7.items.contains(item7));
            } break;
            case 11: {
                // WeekendPreference: row pos is the day pos + 1 (Calendar.SUNDAY is 1).
                WeekendPreference pref11 = (WeekendPreference) owner;
                CheckedTextView cb11 = v.findViewById(android.R.id.text1);
                // Example: row 0 toggles day 1 and row 6 toggles day 7 (Calendar.SATURDAY).
                if (!pref11.selectedDays.remove(pos + 1)) {
                    pref11.selectedDays.add(pos + 1);
                }
                cb11.setChecked(pref11.selectedDays.contains(pos + 1));
            } break;
            case 12: {
                // The graphs screen's graph list (GraphVisibilityDialog): the chosen graph is shown.
                GraphVisibilityDialog dialog12 = (GraphVisibilityDialog) owner;
                // The dialog's selection must be a GraphsFragment, so this code only works when
                // the dialog was opened from the graphs screen.
                GraphsFragment graphs12 = (GraphsFragment) dialog12.selection;
                // The type is set before loadGraph so the reload uses the new choice; the dialog
                // then closes without updating any check mark.
                graphs12.graphType = ((CategoryItem) parent.getItemAtPosition(pos)).category;
                graphs12.loadGraph();
                dialog12.dismiss();
            } break;
            default: {
                OptionDialogListener listener4 = (OptionDialogListener) this.owner;
                CheckedTextView cb4 = v.findViewById(android.R.id.text1);
                Aid item4 = (Aid) parent.getItemAtPosition(pos);
                if (listener4.parent.tags.items.contains(item4)) {
                    listener4.parent.tags.items.remove(item4);
                } else {
                    TreeSet tagSet = listener4.parent.tags.items;
                    if (!tagSet.contains(item4))
                        tagSet.add(item4);
                }
                // The row's check mark reflects the set's final membership.
                cb4.setChecked(listener4.parent.tags.items.contains(item4));
            }
        }
    }

}
