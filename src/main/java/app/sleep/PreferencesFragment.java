package app.sleep;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class PreferencesFragment extends e0.n_2
{
   @Override
   public final void K(final Bundle b)
   {
      super.K(b);

      h0();
   }

   @Override
   public void l0(final String key, final Bundle b)
   {
      // Called when the preference screen is created; the key and bundle are not used, and the
      // same fixed resource is always passed on.
      m0(key, 2132082692);
   }

   @Override
   public final boolean Q(final MenuItem i)
   {
      // Only the home (up) item is handled here; returning false lets other handlers process every
      // other item.
      if (i.getItemId() != android.R.id.home) return false;

      b0().l().K();
      return true;
   }

   @Override
   public final void S(final Menu m)
   {
      // The date range group stays hidden while this fragment's menu is shown.
      m.setGroupVisible(R.id.MENU_ITEMS_DATE_RANGE_LIST, false);
   }

   @Override
   public final void T()
   {
      I = true;

      final x1.a_2 toolbar = this.b0().k();
      if (toolbar != null)
      {
         toolbar.X(true);
         toolbar.c0();
         toolbar.g0(this.getTitleResId());
      }
   }

   /**
    * The class and this method are not final, so a subclass can override this to give the toolbar
    * a different title.
    */
   public int getTitleResId()
   {
      return 2131886493;
   }
}
