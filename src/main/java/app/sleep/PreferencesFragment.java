/*
 * Shows the settings screen from a fixed preference resource and, while visible, hides the date
 * range menu group and turns the action bar's home button into an up arrow that pops the back
 * stack. The title comes from getTitleResId, which a subclass can override because neither the
 * class nor that method is final.
 */
package app.sleep;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

public class PreferencesFragment extends PreferenceFragmentCompat
{
   @Override
   public final void onCreate(final Bundle b)
   {
      super.onCreate(b);

      // Required so the menu callbacks below are called for this fragment.
      setHasOptionsMenu(true);
   }

   @Override
   public void onCreatePreferences(final Bundle b, final String key)
   {
      // Called when the preference screen is created; the bundle is not used, and the same fixed
      // resource is always inflated under the given root key.
      setPreferencesFromResource(2132082692, key);
   }

   @Override
   public final boolean onOptionsItemSelected(final MenuItem i)
   {
      if (i.getItemId() != android.R.id.home) return false;

      requireActivity().getSupportFragmentManager().popBackStack();
      return true;
   }

   @Override
   public final void onPrepareOptionsMenu(final Menu m)
   {
      m.setGroupVisible(R.id.MENU_ITEMS_DATE_RANGE_LIST, false);
   }

   @Override
   public final void onResume()
   {
      super.onResume();

      final ActionBar toolbar = ((AppCompatActivity) this.requireActivity()).getSupportActionBar();
      if (toolbar != null)
      {
         toolbar.setDisplayHomeAsUpEnabled(true);
         toolbar.show();
         toolbar.setTitle(this.getTitleResId());
      }
   }

   /**
    * Overriding this method changes only the action bar title set in onResume.
    */
   public int getTitleResId()
   {
      return 2131886493;
   }
}
