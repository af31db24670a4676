/*
 * Watches both content changes under the history URI, descendants included, and two preference
 * keys, and either change sends a recompute broadcast to the widget package.
 * sendRecomputeBroadcast returns without sending when that package is not installed. The
 * constructor does all registration, so each instance must be paired with a call to unregister, or
 * the activity stays referenced by the preferences and the resolver.
 */
package app.sleep;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

/**
 * Tells the SleepMeter widget, if installed, to recompute its values when
 * the records or the relevant settings change.
 **/
public final class SleepMeterSyncObserver
extends ContentObserver
implements SharedPreferences.OnSharedPreferenceChangeListener
{
   public final AppCompatActivity context;

   public SleepMeterSyncObserver(final AppCompatActivity context)
   {
      // A Handler built with no arguments binds to the current thread's Looper, so construction
      // needs a Looper thread, and onChange is delivered on that thread.
      super(new Handler());

      this.context = context;

      final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      prefs.registerOnSharedPreferenceChangeListener(this);

      this.context.getContentResolver().registerContentObserver(
            SleepContract.getHistoryUri(context), true, this);
   }

   /** Undoes the registrations made by the constructor. */
   public final void unregister()
   {
      PreferenceManager.getDefaultSharedPreferences(this.context).unregisterOnSharedPreferenceChangeListener(this);
      this.context.getContentResolver().unregisterContentObserver(this);
   }

   public final void sendRecomputeBroadcast()
   {
      final Context context = this.context;

      try
      {
         // Used only as an existence check: the NameNotFoundException branch returns before any
         // broadcast is sent.
         context.getPackageManager().getApplicationInfo(
               "com.rennotec.android.widgets.sleepmeter", 0);
      }
      catch (final PackageManager.NameNotFoundException ex)
      {
         return;
      }

      final Intent intent =
         new Intent("com.rennotec.android.widgets.sleepmeter.action.RECOMPUTE");

      // setPackage limits delivery to receivers in the widget package; the extra tells it which
      // app's data changed.
      intent.setPackage("com.rennotec.android.widgets.sleepmeter");
      intent.putExtra("com.rennotec.android.widgets.sleepmeter.extra.PKG_NAME",
            context.getPackageName());

      context.sendBroadcast(intent);
   }

   @Override
   public final void onChange(final boolean isDelta)
   {
      // The isDelta flag is ignored, so every content change sends one broadcast.
      this.sendRecomputeBroadcast();
   }

   @Override
   public final void onSharedPreferenceChanged(
      final SharedPreferences sharedPreferences, final String key)
   {
      // Any change to these settings may cause the Sleepmeter summary
      // statistics to update to a new set of values.
      if ( key.equals("StatisticsIncludeTodayInBalance")
            || key.equals("TargetMinutes") )
      {
         this.sendRecomputeBroadcast();
      }
   }
}
