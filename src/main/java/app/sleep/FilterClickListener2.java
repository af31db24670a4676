package app.sleep;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ToggleButton;

import java.util.ArrayList;

/**
 * Clears the tag selection or refills the tag list when a button is clicked.
 */
public final class FilterClickListener2 implements View.OnClickListener {

  public final int mode;

  public final MultiChoiceAdapter adapter;

  public final OptionDialogListener owner;

  /**
   * Create a new listener. The view parameter is what is clicked, and the adapter describes the set
   * of items to be listed.
   *
   * @param t0 The dialog listener whose fragment holds the selection
   * @param a The adapter referencing the various items
   * @param m0 0 to clear the selection, nonzero to refill the list from the toggle state
   */
  public FilterClickListener2(OptionDialogListener t0, MultiChoiceAdapter a, int m0) {
    mode = m0;
    adapter = a;
    owner = t0;
  }

  @Override
  public final void onClick(View v) {
    // Mode 0 empties the tag selection and redraws the rows. Any other mode rebuilds the list, so
    // the clicked view must then be a ToggleButton.
    if (mode == 0) {
      owner.parent.tags.items.clear();
      adapter.notifyDataSetChanged();
    } else {
      ArrayAdapter listAdapter = this.adapter;
      listAdapter.clear();
      boolean checked = ((ToggleButton) v).isChecked();
      for (Aid item : (ArrayList<Aid>) RecordFragment.listTags(owner.parent, checked)) {
        listAdapter.add(item);
      }
      // Notifying once after all adds redraws the list a single time.
      listAdapter.notifyDataSetChanged();
    }
  }
}
