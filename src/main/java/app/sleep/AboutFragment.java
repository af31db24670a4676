/*
 * Builds the about screen by inflating a layout, filling in the app label and version name from
 * the package manager, and falling back to "?" and "?.?.?" when a lookup fails. Each button gets
 * an ActionClickListener that carries this fragment and an action number, and that number selects
 * what the listener does. The widget button is kept, with action 4, only while the widget package
 * is missing. showInflatedDialog shows a dialog whose inflated view first passes through a
 * UnaryOperator such as ViewDecorator. While the screen is visible, onResume turns the action
 * bar's home button into an up arrow, and onOptionsItemSelected pops the back stack when it is
 * pressed.
 */
package app.sleep;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import snake.SnakeFragment;

import java.util.function.UnaryOperator;

public class AboutFragment
extends androidx.fragment.app.Fragment
{
   /**
    * Label string resource id from the application info, or 0 when the lookup failed; each call to
    * onCreateView sets it again.
    */
   public int appLabelRes;

   @Override
   public final void onCreate(final Bundle b)
   {
      super.onCreate(b);

      // Without this call the fragment never receives onPrepareOptionsMenu or
      // onOptionsItemSelected.
      setHasOptionsMenu(true);
   }

   @Override
   public final View onCreateView(final LayoutInflater inflater,
         final ViewGroup container, final Bundle savedInstanceState)
   {
      // attachToRoot is false because the fragment manager adds the returned view to the container
      // itself.
      final View view = inflater.inflate(
            2131492928, container, false);

      // Set the application's label, if we can find it.
      try
      {
         // labelRes is a resource id, so the setText(int) below resolves it as a string resource
         // rather than showing the number.
         appLabelRes = requireActivity().getPackageManager().getApplicationInfo(
               requireActivity().getPackageName(), PackageManager.GET_META_DATA).labelRes;

         ((TextView) view.findViewById(R.id.textView1)).setText(this.appLabelRes);
      }
      catch (final PackageManager.NameNotFoundException ex)
      {
         this.appLabelRes = 0;
         ((TextView) view.findViewById(R.id.textView1)).setText("?");
      }

      // Set the application's version number label, if we can find it.
      try
      {
         ((TextView) view.findViewById(R.id.textView2))
            .setText(requireActivity().getPackageManager().getPackageInfo(
                  requireActivity().getPackageName(), 0).versionName);
      }
      catch (final PackageManager.NameNotFoundException ex)
      {
         ((TextView) view.findViewById(R.id.textView2)).setText("?.?.?");
      }

      // A long press on the version opens the hidden Snake screen.
      view.findViewById(R.id.textView2).setOnLongClickListener(v -> {
         // addToBackStack lets Back, or the up arrow through popBackStack, return to this screen
         // from the replaced container.
         requireActivity().getSupportFragmentManager().beginTransaction()
            .replace(2131297007, SnakeFragment.class, null, null).addToBackStack(null).commit();
         // Returning true consumes the long press, so no ordinary click is reported for it as
         // well.
         return true;
      });

      // If the widget is already installed, drop its button.
      try
      {
         // Used only as an existence check: the call returns when the package is installed, and
         // the catch below handles the missing case.
         requireActivity().getPackageManager().getApplicationInfo(
            "com.rennotec.android.widgets.sleepmeter", 0);

         final ViewGroup buttonView = (ViewGroup) view.findViewById(R.id.aboutControlView);
         // The button is removed from the row rather than hidden, so no gap is left, and it never
         // gets a click listener.
         buttonView.removeViewAt(buttonView.indexOfChild(buttonView.findViewById(R.id.widgetButton)));
      }
      catch (final PackageManager.NameNotFoundException ex)
      {
         // Not installed, so the button stays and gets its action.
         view.findViewById(R.id.widgetButton).setOnClickListener(
            new ActionClickListener(this, 4));
      }

      // Action numbers 0 to 12 are spread over these buttons out of layout order, with 4 used only
      // by the widget button above; ActionClickListener decides what each number does.
      view.findViewById(2131296506).setOnClickListener(
         new ActionClickListener(this, 8));

      view.findViewById(2131296511).setOnClickListener(
         new ActionClickListener(this, 9));

      view.findViewById(2131296505).setOnClickListener(
         new ActionClickListener(this, 10));

      view.findViewById(2131296513).setOnClickListener(
         new ActionClickListener(this, 11));

      view.findViewById(2131296504).setOnClickListener(
         new ActionClickListener(this, 12));

      view.findViewById(2131296507).setOnClickListener(
         new ActionClickListener(this, 0));

      view.findViewById(2131296512).setOnClickListener(
         new ActionClickListener(this, 1));

      view.findViewById(2131296509).setOnClickListener(
         new ActionClickListener(this, 2));

      view.findViewById(2131296508).setOnClickListener(
         new ActionClickListener(this, 3));

      view.findViewById(2131296514).setOnClickListener(
         new ActionClickListener(this, 5));

      view.findViewById(2131296502).setOnClickListener(
         new ActionClickListener(this, 6));

      view.findViewById(2131296501).setOnClickListener(
         new ActionClickListener(this, 7));

      return view;
   }

   /**
    * The view is inflated with no parent, so the layout root's own layout parameters are not
    * applied. The modifier's return value, not the inflated view, becomes the dialog content, so a
    * modifier must return a View. The dialog is cancelable, and its single positive button uses
    * DismissClickListener with action 1.
    */
   public final void showInflatedDialog(final int textResource,
         final int viewResource,
         final UnaryOperator modifier)
   {
      final LayoutInflater in = LayoutInflater.from(this.requireContext());
      final View view = in.inflate(viewResource, null);

      final AlertDialog dialog = new AlertDialog.Builder(this.requireContext())
         .setCancelable(true)
         .setPositiveButton(2131886186, new DismissClickListener(1))
         .setTitle(textResource)
         .setView((View) modifier.apply(view))
         .create();

      dialog.show();
   }

   @Override
   public final boolean onOptionsItemSelected(final MenuItem i)
   {
      // Items other than the up arrow return false so the activity or other fragments can handle
      // them.
      if (i.getItemId() != android.R.id.home) return false;

      requireActivity().getSupportFragmentManager().popBackStack();
      return true;
   }

   @Override
   public final void onPrepareOptionsMenu(final Menu m)
   {
      // The date range menu items make no sense on this screen, so their group is hidden while it
      // shows.
      m.setGroupVisible(R.id.MENU_ITEMS_DATE_RANGE_LIST, false);
   }

   @Override
   public final void onResume()
   {
      super.onResume();

      // The cast needs an AppCompatActivity host, and getSupportActionBar returns null when the
      // activity has no action bar, hence the check.
      final ActionBar toolbar = ((AppCompatActivity) this.requireActivity()).getSupportActionBar();
      if (toolbar != null)
      {
         toolbar.setDisplayHomeAsUpEnabled(true);
         toolbar.show();
         toolbar.setTitle(2131886253);
      }
   }
}
