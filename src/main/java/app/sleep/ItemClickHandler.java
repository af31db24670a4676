package app.sleep;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import java.util.TreeSet;

/**
 * One click listener shared by several lists. The value of which decides both the behavior and the
 * runtime type owner must have; a mismatch throws ClassCastException at the cast.
 */
public final class ItemClickHandler implements AdapterView.OnItemClickListener {

    public ItemClickHandler(Object owner, int which) {
        this.which = which;
        this.owner = owner;
    }

    public final int which;
    public final Object owner;

    @Override
    public final void onItemClick(AdapterView parent, View v, int pos, long id) {
        // Every branch except 1 toggles the clicked item's membership in a set. It then re-reads
        // the set to set the check mark, so the row always shows what is actually stored.
        switch (which) {
            case 1:
                SleepListFragment fragment0 = (SleepListFragment) this.owner;
                // id is the adapter row id of the clicked entry. The fragment fills two
                // constructor parameters.
                new SleepDetailDialog(v.getContext(), id, fragment0, fragment0).show();
                break;
            case 0: {
                TagSelectionDialog dialog1 = (TagSelectionDialog) this.owner;
                CheckedTextView cb1 = v.findViewById(android.R.id.text1);
                ChoiceItem item1 = (ChoiceItem) parent.getItemAtPosition(pos);
                if (dialog1.tags.contains(item1.value))
                    dialog1.tags.remove(item1.value);
                else
                    dialog1.tags.add(item1.value);
                cb1.setChecked(dialog1.tags.contains(item1.value));
            } break;
            case 2: {
                OptionDialogListener listener2 = (OptionDialogListener) this.owner;
                CheckedTextView cb2 = v.findViewById(android.R.id.text1);
                Sound item2 = (Sound) parent.getItemAtPosition(pos);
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
                // items is used as a raw TreeSet, so contains and remove go by the set's ordering.
                // item3 must therefore be comparable with the elements already stored.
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
                cb4.setChecked(listener4.parent.tags.items.contains(item4));
            }
        }
    }

}
