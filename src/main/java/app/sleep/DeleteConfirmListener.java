package app.sleep;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

/**
 * Performs the record deletion once it is confirmed.  A checked box first
 * turns off the warning shown before deleting.
 **/
public final class DeleteConfirmListener
implements DialogInterface.OnClickListener
{
      public final SleepListFragment fragment;
      public final View view;
      public final long id;

      public DeleteConfirmListener(final SleepListFragment caller, 
         final View view, final long id)
      {
         this.fragment = caller;
         this.view = view;
         this.id = id;
      }

      @Override
      public final void onClick(final DialogInterface di, int which)
      {
         final SleepListFragment fragment = this.fragment;

         // If the checkbox is checked, turn off the warning before
         // deleting.
         if ( ((CheckBox) this.view.findViewById(R.id.enableWarning))
               .isChecked() )
         {
            // Turning setting 7 off means later deletions skip the warning.
            fragment.settings.setBooleanSetting(7, false);
         }

         // Deletes the single row whose id is appended to the records URI; for example, id 42
         // gives the records URI followed by "/42".
         fragment.requireActivity().getContentResolver().delete(
               ContentUris.withAppendedId(
                  fragment.recordsUri, this.id), null, null);

         di.dismiss();
      }
   }
