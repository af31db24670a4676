/*
 * Toggles the clicked type in the owner's working times set, updates the row's check mark to
 * match, and shows that type's description in the dialog.
 */
package app.sleep;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.TreeSet;

public final class TagSelectionListener
implements AdapterView.OnItemClickListener
{
   public final Dialog dialog;
   public final GraphVisibilityDialog owner;

   public TagSelectionListener(final GraphVisibilityDialog owner, 
      final Dialog dialog)
   {
      this.owner = owner;
      this.dialog = dialog;
   }

   @Override
   public final void onItemClick(final AdapterView parent,
         final View view,
         final int position,
         final long id)
   {
      final GraphVisibilityDialog owner = this.owner;
      final Dialog dialog = this.dialog;

      // Both arrays are indexed by list position, so they must stay parallel and in the same order
      // as the adapter's rows.
      final String[] categories = view.getResources().getStringArray(
            2130903041);
      final String[] descriptions = view.getResources().getStringArray(
            2130903040);

      // The array entry must be the exact name of a DreamType constant, or valueOf throws.
      final DreamType t = DreamType.valueOf(categories[position]);

      final DebtSchedule uiState = (DebtSchedule) owner.settings;
      // A second click on the same row removes the type the first click added.
      final boolean exists = uiState.times.contains(t);
      final TreeSet types = uiState.times;
      if (exists)
         types.remove(t);
      else
         types.add(t);

      // Toggle the check mark for the type.
      final View checkableView = view.findViewById(android.R.id.text1);
      ((CheckedTextView) checkableView)
         .setChecked(types.contains(t));

      // Update the description for the type.
      ((TextView) dialog.findViewById(R.id.description))
         .setText(descriptions[position]);
   }
}
