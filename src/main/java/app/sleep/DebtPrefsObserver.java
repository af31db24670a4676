package app.sleep;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Handler;

import com.rennotec.android.applications.sleepmeter.ResetDebtNotificationHandler;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sends the reset broadcast to ResetDebtNotificationHandler when the sleep history changes or a
 * debt notification setting changes.
 */
public final class DebtPrefsObserver extends ContentObserver implements SharedPreferences.OnSharedPreferenceChangeListener {

    public final SettingsStore preferences;
    public final AppCompatActivity activity;

    /**
     * Constructor
     * @param activity the host activity in which this class runs
     * @param preferences user settings
     */
    public DebtPrefsObserver(final AppCompatActivity activity, final SettingsStore preferences) {
        // The no-argument Handler binds to the current thread's looper. The constructor must run
        // on a looper thread, and onChange is delivered there.
        super(new Handler());
        this.activity = activity;
        this.preferences = preferences;
        // SharedPreferences keeps its listeners only weakly, so this observer must stay strongly
        // referenced to keep getting setting changes.
        this.preferences.prefs.registerOnSharedPreferenceChangeListener(this);
        // true also reports changes to URIs below the history URI.
        activity.getContentResolver().registerContentObserver(SleepContract.getHistoryUri(activity), true, this);
    }

    /** Undoes the registrations made by the constructor. */
    public void unregister() {
        this.preferences.prefs.unregisterOnSharedPreferenceChangeListener(this);
        activity.getContentResolver().unregisterContentObserver(this);
    }

    /**
     * Called when the observed content changes; resets the debt notification if it is enabled
     * @param selfChange whether or not the change came from this observer
     */
    @Override
    public void onChange(final boolean selfChange) {
        // History changes only reset the notification while it is enabled. An unset value counts
        // as off.
        if (preferences.prefs.getBoolean("DebtNotificationEnabled", false)) {
            activity.sendBroadcast(new Intent(activity, ResetDebtNotificationHandler.class));
        }
    }

    /**
     * Resets the debt notification when one of its settings changes
     * @param sharedPreferences user settings
     * @param key user settings key that was changed
     */
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // Changing DebtNotificationEnabled always resets, whether it was turned on or off. The
        // other listed keys, including TargetMinutes, reset only while it is enabled.
        if ("DebtNotificationEnabled".equals(key)
                || (sharedPreferences.getBoolean("DebtNotificationEnabled", false)
                && (key.equals("DebtNotificationEnabled")
                || key.equals("DebtNotificationSound")
                || key.equals("DebtNotificationVibrate")
                || key.equals("DebtNotificationLights")
                || key.equals("DebtNotificationRespectClearAll")
                || key.equals("DebtNotificationClearOnPress")
                || key.equals("DebtNotificationWakeDevice")
                || key.equals("DebtNotificationOffsetMinutes")
                || key.equals("DebtNotificationPeriodDays")
                || key.equals("TargetMinutes")))) {
            activity.sendBroadcast(new Intent(activity, ResetDebtNotificationHandler.class));
        }
    }

}
