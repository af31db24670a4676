package app.sleep;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Clears the hindrance selection or refills the hindrance list when a button is clicked.
 */
public final class ListClickListener implements View.OnClickListener {

  public final MultiChoiceAdapter adapter;

  public final OptionDialogListener owner;

  public final int mode;

  /**
   * @param m 0 to clear the selection, nonzero to refill the list from the toggle state
   */
  public ListClickListener(OptionDialogListener t, MultiChoiceAdapter a, int m) {
    mode = m;
    owner = t;
    adapter = a;
  }

  @Override
  public final void onClick(View v) {
    // Mode 0 empties the shared selection and redraws the rows. Any other mode rebuilds the list,
    // so the clicked view must then be a ToggleButton or the cast throws.
    if (mode == 0) {
      owner.parent.hindrances.items.clear();
      adapter.notifyDataSetChanged();
    } else {
      ArrayAdapter listAdapter = this.adapter;
      listAdapter.clear();
      boolean checked = ((ToggleButton) v).isChecked();
      for (PresetItem item :
          (ArrayList<PresetItem>) RecordFragment.listHindrances(owner.parent, checked)) {
        listAdapter.add(item);
      }
      // Notifying once after all adds redraws the list a single time.
      listAdapter.notifyDataSetChanged();
    }
  }
}
