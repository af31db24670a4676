/*
 * Dispatches dialog button clicks by kind to static handlers, each of which casts the untyped
 * target to what that kind expects. Kind 0 expects AboutFragment, 1 CsvImportThread, 2
 * ImportExportFragment and 5 DebtNotificationOffsetPreference, while every other kind except 4
 * takes the target-adjust path. A target and kind that don't match fail with a ClassCastException
 * only when the button is clicked. Kinds 1 and 4 and the default path call dismiss explicitly;
 * kinds 0, 2 and 5 do not.
 */
package app.sleep;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import com.rennotec.android.applications.sleepmeter.preferences.DebtNotificationOffsetPreference;

import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.util.Date;

public final class DialogClickHandler
implements DialogInterface.OnClickListener
{
   /**
    * Chooses the handler in onClick and also decides which type target must have.
    */
   public final int kind;
   public final Object target;

   public DialogClickHandler(final Object thing, final int kind)
   {
      this.kind = kind;
      this.target = thing;
   }

   @Override
   public final void onClick(final DialogInterface di, final int which)
   {
      // Any kind other than 0, 1, 2, 4 or 5 runs the target adjustment handler.
      switch (this.kind)
      {
         case 1:
            DialogClickHandler.handleSendCsvDateTrouble(
                  di, this.target, this.kind);
            break;
         case 2:
            DialogClickHandler.handleExportImportBegin(
                  di, this.target, this.kind);
            break;
         case 0:
            DialogClickHandler.handleAbout(di, this.target, this.kind);
            break;
         case 4:
            // RemoveAdsPreference's information dialog: the button only closes it.
            di.dismiss();
            break;
         case 5:
            DialogClickHandler.handleDebtOffset(di, this.target);
            break;
         default:
            DialogClickHandler.handleTargetAdjust(di, this.target, this.kind);
            break;
      }
   }

   private static void handleAbout(final DialogInterface di,
      final Object thing, final int kind)
   {
      // Invoke the Android Market to show the SleepMeter Widget description
      // page.
      final AboutFragment af = (AboutFragment) thing;
      // ACTION_VIEW on the store details page for the widget package.
      final Intent intent = 
         new Intent(Intent.ACTION_VIEW, Uri.parse(
           "market://details?id=com.rennotec.android.widgets.sleepmeter"));
      // With this category, only activities that declare themselves browsable can match the
      // intent.
      intent.addCategory(Intent.CATEGORY_BROWSABLE);

      try
      {
         // startActivity throws ActivityNotFoundException when no activity matches the intent.
         af.startActivity(intent);
      }
      catch (final ActivityNotFoundException notFound)
      {
         // No app can open the store link; tell the user.
         Snackbar.make(
            af.requireActivity().findViewById(2131296392), 2131886327, 0).show();
      }
   }

   private static void handleExportImportBegin(final DialogInterface di, 
      final Object thing, final int kind)
   {
      // Begin the export/import thread behind a progress dialog.

      final ImportExportFragment fragment = (ImportExportFragment) thing;

      // Not cancelable, so the user can't close the spinner while the task runs; the task receives
      // the dialog together with the fragment.
      final ProgressDialog progressDialog =
         new ProgressDialog(fragment.requireContext());

      progressDialog.setCancelable(false);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.setMessage(fragment.getResources().getString(
         2131886376));
      progressDialog.show();

      // Started only after show, so the spinner is already on screen when the work begins.
      new SleepDataTask(fragment, progressDialog).start();
   }

   private static void handleSendCsvDateTrouble(final DialogInterface di, 
      final Object thing, final int kind)
   {
      // The target's context must be an activity, or the casts below fail.
      final CsvImportThread importParseTrouble = (CsvImportThread) thing;

      // A send intent with the CSV MIME type; the recipient address comes from a string resource.
      final Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/comma-separated-values");

      final Resources resources =
         ((AppCompatActivity) importParseTrouble.context).getResources();

      intent.putExtra(Intent.EXTRA_EMAIL, new String[] { 
            resources.getString(2131886121) });

      // Stays 0 when the lookup fails, and the failure is only logged.
      int appLabelRes = 0;
      try
      {
         appLabelRes = ((AppCompatActivity) importParseTrouble.context).getPackageManager()
            .getApplicationInfo(
               ((AppCompatActivity) importParseTrouble.context).getPackageName(), 
               PackageManager.GET_META_DATA).labelRes;
      }
      catch (final PackageManager.NameNotFoundException ex)
      {
         Log.e("sleepmeter", "Failed to get application information for " +
            ((AppCompatActivity) importParseTrouble.context).getPackageName());
      }

      // The version is appended when found, so label L and version 3.0 give "L (version 3.0)";
      // otherwise the bare label is used.
      String appLabelVersioned = 
         ((AppCompatActivity) importParseTrouble.context).getResources()
            .getString(appLabelRes);
      try
      {
         final String versionName =
            ((AppCompatActivity) importParseTrouble.context).getPackageManager()
               .getPackageInfo(
                  ((AppCompatActivity) importParseTrouble.context).getPackageName(), 0)
                     .versionName;
         appLabelVersioned += " (version " + versionName + ")";
      }
      catch (final PackageManager.NameNotFoundException e) { /* Leave the label without a version. */ }

      intent.putExtra(Intent.EXTRA_SUBJECT,
         appLabelVersioned + " CSV Import Date Parse Troubles");
      // EXTRA_STREAM attaches the troublesome CSV file at the import thread's uri.
      intent.putExtra(Intent.EXTRA_STREAM, importParseTrouble.uri);
      // The body ends with build details and the current time in the device's FULL date-time
      // format, so the recipient can see which local date style the parser met.
      intent.putExtra(Intent.EXTRA_TEXT,
         "Hey idiots!\n\n" +
         "The stupid date parser you moronic clowns wrote can't seem to " +
         "understand dates your own silly application spit out previously." +
         "\n\n" +
         "How about you dimwitted doofuses fix up the attached pile of poop " +
         "so I can get my precious data back?  Do it fast because I'm " +
         "losing sleep due to the stress of not seeing all my usual graphs " +
         "and statistics.\n\n" +
         "Android Version: " + android.os.Build.DISPLAY + 
         " (" + android.os.Build.VERSION.SDK_INT + ") " +
         "[" + android.os.Build.VERSION.RELEASE + "]\n" +
         "Product: " + android.os.Build.PRODUCT + "\n" +
         "Device: " + android.os.Build.DEVICE + "\n" +
         "Model: " + android.os.Build.MODEL + "\n" +
         "Brand: " + android.os.Build.BRAND + "\n" +
         "Date Format: " +
            DateFormat.getDateTimeInstance(DateFormat.FULL, 
               DateFormat.FULL).format(new Date()));

      try
      {
         ((AppCompatActivity) importParseTrouble.context).startActivity(intent);
      }
      catch (final ActivityNotFoundException ex) { /* No app to send it with. */ }

      // Dismissed whether or not an app was found to send the intent.
      di.dismiss();
   }

   private static void handleTargetAdjust(final DialogInterface di, 
      final Object thing, final int kind)
   {
      // Dismissed first, so this dialog closes even when no follow-up dialog is shown.
      di.dismiss();

      final C.d controller = (C.d) thing;
      final Q.d holder = (Q.d) controller.c;

      // With a null holder nothing more happens; otherwise the chain of casts yields the activity
      // for an informational dialog whose only button dismisses it.
      if (holder != null)
      {
         final W0.n_2 probe = (W0.n_2) holder.f;
         final AppCompatActivity activity = (AppCompatActivity) probe.h;

         new AlertDialog.Builder(activity)
            .setCancelable(true)
            .setTitle(2131886294)
            .setView(LayoutInflater.from(activity).inflate(2131492931, null))
            .setPositiveButton(2131886186, new DismissClickListener(12))
            .create()
            .show();
      }
   }

   private static void handleDebtOffset(final DialogInterface di, final Object thing)
   {
      // The OK of the debt notification offset dialog: the picker gives the amount and the radio
      // group its sign, as DebtNotificationOffsetPreference.onClick set them up.
      final DebtNotificationOffsetPreference pref = (DebtNotificationOffsetPreference) thing;
      final Dialog dialog = (Dialog) di;
      final TimePicker picker = dialog.findViewById(R.id.timePicker);
      // Hours and minutes are folded into one minute count: 1:30 on the picker gives 90, stored as
      // -90 when the minus radio button is checked.
      final int minutes = picker.getCurrentHour() * 60 + picker.getCurrentMinute();
      final boolean minus = ((RadioGroup) dialog.findViewById(R.id.radioGroup))
            .getCheckedRadioButtonId() == R.id.radioMinus;
      // apply writes asynchronously, and notifyChanged asks the preference to refresh its
      // displayed state.
      pref.getSharedPreferences().edit().putInt(pref.getKey(), minus ? -minutes : minutes).apply();
      pref.notifyChanged();
   }
}
