/*
 * Stores the spinner's choice as the working DreamQuality state of the owner's settings.
 */
package app.sleep;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerSelectionListener2
implements AdapterView.OnItemSelectedListener
{
   public final GraphVisibilityDialog owner;
   public final String[] options;

   public SpinnerSelectionListener2(final GraphVisibilityDialog owner,
         final String[] tagPositions)
   {
      this.owner = owner;
      this.options = tagPositions;
   }

   /**
    * Positions are offset by one: position 0 reads options[1], so options[0] is never chosen here.
    * valueOf throws when the entry is not the exact name of a DreamQuality constant.
    */
   @Override
   public final void onItemSelected(
      final AdapterView<?> parent, final View view, final int pos, 
      final long id)
   {
      ((DebtSchedule) this.owner.settings).state = DreamQuality
         .valueOf(this.options[pos + 1]);
   }

   @Override
   public final void onNothingSelected(final AdapterView<?> parent) {}
}
