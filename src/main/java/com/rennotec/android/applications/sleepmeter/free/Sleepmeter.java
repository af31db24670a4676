/*
 * Runs the app's main screen. onCreate sets up preference defaults and label lookups, may start a
 * history migration task, creates the sync and debt observers, and compares the installed app
 * version with the one stored in preferences. It then inflates the layout, registers the activity
 * as a preference listener and builds the navigation fragment through setUpNavigation. A sleep
 * period carried by the launching or a later intent is kept in pendingSleepPeriod and pushed into
 * the record fragment on the next onResume. The lifecycle callbacks, the options menu and
 * preference clicks all work through navigationController and swap fragments in one shared
 * container.
 */
package com.rennotec.android.applications.sleepmeter.free;

import labels.BedtimeLabelFormatter;

import callback.ResultCallback;

import task.Cancellable;
import task.CancellableHolder;

import controller.SleepmeterHelper;

import common.DelayedViewTask;
import common.NavigationUiState;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.sleep.AboutFragment;
import app.sleep.AidListFragment;
import app.sleep.BaseTabFragment;
import app.sleep.DebtPrefsObserver;
import app.sleep.DrawerNavFragment;
import app.sleep.HistoryMigrationTask;
import app.sleep.Hindrance;
import app.sleep.ImportExportFragment;
import app.sleep.PreferencesFragment;
import app.sleep.RecordFragment;
import app.sleep.RecordListFragment;
import app.sleep.RuleList;
import app.sleep.SelectionSet;
import app.sleep.SettingsFragment;
import app.sleep.SettingsPreferenceFragment;
import app.sleep.SettingsStore;
import app.sleep.Section;
import app.sleep.SleepMeterSyncObserver;
import app.sleep.SleepUtils;
import app.sleep.TabbedFragment;
import app.sleep.TagListFragment;

import java.util.ArrayList;
import java.util.Objects;


import util.StringBuilders;

import version.AppVersion;

/**
 * The activity is itself the preference-fragment callback and the shared-preference listener, so
 * preference screens open and navigation rebuilds are routed through its own methods.
 */
public class Sleepmeter extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback, SharedPreferences.OnSharedPreferenceChangeListener {
    public static final int INITIAL_REQUEST_CODE;
    /**
     * Holds either a DrawerNavFragment or a TabbedFragment. setUpNavigation replaces it, and most
     * lifecycle and menu methods below dereference it, so setUpNavigation must run during onCreate
     * before any of them.
     */
    public BaseTabFragment navigationController;
    public SettingsStore settingsStore;
    /**
     * Set from an intent and consumed in onResume, which nulls it only after the record fragment
     * has been found and updated.
     */
    public Bundle pendingSleepPeriod;
    public final ActivityResultLauncher notificationPermissionLauncher;
    public final SleepmeterHelper helper;
    /**
     * Both observers are created in onCreate and unregistered in onDestroy.
     */
    public SleepMeterSyncObserver syncObserver;
    public DebtPrefsObserver debtObserver;

    public Sleepmeter() {
        ActivityResultContracts.RequestPermission contract = new ActivityResultContracts.RequestPermission();
        ResultCallback callback = new ResultCallback(this);
        // Registers the launcher used to request the notification permission. The launcher is
        // registered while the activity is being constructed, because AndroidX accepts
        // registrations only before the activity reaches STARTED.
        notificationPermissionLauncher = registerForActivityResult(contract, callback);
        helper = new SleepmeterHelper(this);
    }

    /**
     * Returns true when the activity is not a Sleepmeter, because the failed cast leaves home
     * null. A null activity also casts to null and gives true. For a Sleepmeter the answer comes
     * from the navigation controller's handleBack.
     */
    public static boolean isNavigationReady(AppCompatActivity activity) {
        boolean result;
        Sleepmeter home;
        try {
            home = (Sleepmeter)activity;
        }
        catch (ClassCastException e) {
            home = null;
        }
        result = (home == null || home.navigationController.handleBack());
        return result;
    }

    public final void setUpNavigation() {
        // Cleared first so that the check after the try block installs tabs whenever no drawer was
        // chosen or an exception cut the loop short.
        navigationController = null;
        try {
            String[] navigationStyles = getResources().getStringArray(R.array.user_interface_navigation_style_values);
            SettingsStore settingsStore = this.settingsStore;
            settingsStore.getClass();
            // The stored style falls back to "TABS" when the key is absent.
            String requestedUI = settingsStore.prefs.getString("UserInterfaceNavigationStyle",
                    "TABS");
            for (int i = 0; i < navigationStyles.length; i++) {
                if (navigationStyles[i].equals(requestedUI)) {
                    // The style's position in the resource values array picks the entry at the
                    // same index of StringBuilders.values(2). Only an ordinal of 1 selects the
                    // drawer. For example, a match at index i whose entry has ordinal 0 breaks out
                    // of the loop with the controller still null, so tabs are used.
                    if (StringBuilders.ordinal(StringBuilders.values(2)[i]) ==
                            1) {
                        navigationController = new DrawerNavFragment();
                        break;
                    }
                    else {
                        break;
                    }
                }
            }
        }
        catch (IllegalArgumentException e) {
            // An IllegalArgumentException raised anywhere in the lookup is only logged with the
            // stored value, and tabs are then installed below.
            SettingsStore settingsStore2 = this.settingsStore;
            settingsStore2.getClass();
            Log.w("sleepmeter", "Invalid UI navigation style preference of " + settingsStore2.prefs.getString(
                    "UserInterfaceNavigationStyle", "TABS") + " encountered while setting up the navigation UI");
        }
        if (navigationController == null) {
            navigationController = new TabbedFragment();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.getClass();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Every screen in this class is shown in this same container id, so this replacement swaps
        // out whatever fragment was showing there.
        fragmentTransaction.replace(2131297007, navigationController, null);
        fragmentTransaction.commit();
        ViewGroup navigationContainer = (ViewGroup)findViewById(2131296639);
        SleepmeterHelper sleepmeterHelper = this.helper;
        ((Handler)sleepmeterHelper.handler).postDelayed(new DelayedViewTask(sleepmeterHelper,
                3, navigationContainer), 4000L);
    }

    @Override // PreferenceFragmentCompat.OnPreferenceStartFragmentCallback
    public final boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference preference) {
        Class fragmentClass;
        String key = preference.getFragment();
        if (key == null) {
            return false;
        }
        switch (key) {
            case "com.rennotec.android.applications.sleepmeter.GraphPreferencesFragment":
                fragmentClass = SettingsPreferenceFragment.class;
                break;
            case "com.rennotec.android.applications.sleepmeter.ManageCustomTagsFragment":
                fragmentClass = TagListFragment.class;
                break;
            case "com.rennotec.android.applications.sleepmeter.ManageCustomHindrancesFragment":
                fragmentClass = RecordListFragment.class;
                break;
            case "com.rennotec.android.applications.sleepmeter.ManageCustomAidsFragment":
                fragmentClass = AidListFragment.class;
                break;
            case "com.rennotec.android.applications.sleepmeter.RecordPreferencesFragment":
                fragmentClass = SettingsFragment.class;
                break;
            default:
                Log.e("sleepmeter", "Failed to determine fragment class for " + preference.getFragment());
                return false;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.getClass();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(2131297007, fragmentClass, preference.getExtras(), null);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        return true;
    }

    /**
     * Returns a new bundle only when the intent extras contain all three time keys and all three
     * values are non-zero. For example, a bedtime stored as 0 yields null even though its key is
     * present. Holes and the period type are copied along, and the holes are re-serialized after
     * the trailing hole is dropped.
     */
    public static Bundle sleepPeriodFromIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("sleepmeter.bedtime") && extras.containsKey("sleepmeter.asleep_time") &&
                extras.containsKey("sleepmeter.waketime")) {
            long bedtime = extras.getLong("sleepmeter.bedtime", 0L);
            long asleepTime = extras.getLong("sleepmeter.asleep_time", 0L);
            long wakeTime = extras.getLong("sleepmeter.waketime", 0L);
            RuleList holes = new RuleList(extras.getString("sleepmeter.holes"), 1);
            String periodType = extras.getString("sleepmeter.period_type");
            ArrayList items = holes.items;
            // Drop a trailing hole that has not been closed.
            if (!items.isEmpty() && holes.getItem(items.size() -
                    1).second == 0) {
                int last = items.size() - 1;
                if (last < items.size()) {
                    items.remove(last);
                }
            }
            if (bedtime != 0L && asleepTime != 0L && wakeTime != 0L) {
                Bundle bundle = new Bundle();
                bundle.putLong("sleepmeter.bedtime", bedtime);
                bundle.putLong("sleepmeter.asleep_time", asleepTime);
                bundle.putLong("sleepmeter.waketime", wakeTime);
                bundle.putString("sleepmeter.holes", holes.toString());
                bundle.putString("sleepmeter.period_type", periodType);
                return bundle;
            }
        }
        return null;
    }

    @Override // android.app.Activity
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded because navigationController may need to adjust its own layout to the new
        // configuration.
        navigationController.onConfigurationChanged(newConfig);
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With readAgain false, the defaults from preferences_main are applied only if they have
        // not been applied before, so values the user changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences_main, false);
        SleepmeterHelper helper = this.helper;
        String[] stringArray = helper.host.getResources().getStringArray(R.array.hindrances_values);
        String[] stringArray2 = helper.host.getResources().getStringArray(R.array.hindrances_labels);
        // Registers the value-to-label pairs from the parallel resource arrays, together with the
        // custom resource string, for hindrances and, on the next lines, for sleep quality.
        Hindrance.setupResolution(helper.host.getResources().getString(R.string.hindrances_custom_resource), stringArray, stringArray2);
        String[] stringArray3 = helper.host.getResources().getStringArray(R.array.sleep_quality_values);
        String[] stringArray4 = helper.host.getResources().getStringArray(R.array.sleep_quality_labels);
        SleepUtils.setupResolution(helper.host.getResources().getString(R.string.sleep_quality_custom_resource), stringArray3, stringArray4);
        SettingsStore settingsStore = new SettingsStore(helper.host);
        // At most one HistoryMigrationTask starts per creation. Mode 1 runs while
        // ExternalStorageMoved is unset. Mode 0 runs only once that flag is set and
        // EndlessBackupsCleanedUp is not.
        if (!settingsStore.prefs.getBoolean("ExternalStorageMoved", false)) {
            new HistoryMigrationTask(settingsStore, 1).start();
        }
        else if (!settingsStore.prefs.getBoolean("EndlessBackupsCleanedUp", false)) {
            new HistoryMigrationTask(settingsStore, 0).start();
        }
        this.syncObserver = new SleepMeterSyncObserver(helper.host);
        this.debtObserver = new DebtPrefsObserver(helper.host, settingsStore);
        NavigationUiState navigationState = (NavigationUiState)helper.navigationState;
        Context context = (AppCompatActivity)navigationState.host;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Reset to 0 so that it stays 0 when the package lookup below fails.
        navigationState.appLabelRes = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo packageInfo = packageManager.getApplicationInfo(context.getPackageName(), 128);
            navigationState.appLabelRes = packageInfo.labelRes;
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e("ATK_VC", "Failed to get application information for " + context.getPackageName());
        }

        try {
            PackageInfo packageInfo2 = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = packageInfo2.versionName;
            if (version != null) {
                // The versionName is split on periods. "2.5" gives major 2, minor 5 and micro 0,
                // and "2.5.1" gives micro 1. "2" fails on parts[1] and "2.x" fails in parseInt;
                // both are caught below and skip the version check entirely.
                String[] parts = version.split("\\.");

                // From API 28 the long version code is used, and on older releases the int
                // versionCode.
                AppVersion newVer = new AppVersion(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                        parts.length == 3 ? Integer.parseInt(parts[2]) : 0, Build.VERSION.SDK_INT >= 28 ? packageInfo2.getLongVersionCode()
                                : packageInfo2.versionCode);
                long storedCode;
                try {
                    storedCode = prefs.getLong("ATK_VC_ApplicationVersionCode", -1L);
                }
                catch (ClassCastException e) {
                    // Older releases stored the version code as an int.
                    storedCode = prefs.getInt("ATK_VC_ApplicationVersionCode", -1);
                }
                int storedMajor;
                int storedMinor;
                int storedMicro;
                AppVersion oldVer = new AppVersion(storedMajor = prefs.getInt("ATK_VC_ApplicationMajorVersion", -1),
                        storedMinor = prefs.getInt("ATK_VC_ApplicationMinorVersion", -1), storedMicro = prefs.getInt("ATK_VC_ApplicationMicroVersion", -1),
                        storedCode);
                // A stored value of -1 means that value was never written. Only when all four
                // stored values are non-negative is the old version compared, and onVersionChanged
                // fires on a mismatch. Otherwise, for example on fresh preferences, onNewInstall
                // fires.
                if (storedCode >= 0L && storedMajor >= 0 && storedMinor >= 0 && storedMicro >= 0) {
                    if (!oldVer.matches(newVer)) {
                        navigationState.onVersionChanged(oldVer,
                                newVer);
                    }
                } else {
                    navigationState.onNewInstall();
                }

                // Written after the comparison, so the next launch compares against this version.
                // apply() writes asynchronously.
                prefs.edit().putInt("ATK_VC_ApplicationMajorVersion", newVer.major).
                        putInt("ATK_VC_ApplicationMinorVersion", newVer.minor).
                        putInt("ATK_VC_ApplicationMicroVersion", newVer.micro).
                        putLong("ATK_VC_ApplicationVersionCode", newVer.code).apply();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ATK_VC", "Failed to locate application package information.", e);
        } catch (NumberFormatException|ArrayIndexOutOfBoundsException e) {
            Log.e("ATK_VC", "Failed to parse application versionName specified in AndroidManifest.xml.  versionName must contain 2 or 3 integer values separated by periods. ", e);
        }
        setContentView(2131493066);
        setSupportActionBar((Toolbar)findViewById(2131297004));
        // A second SettingsStore built on the application context becomes the field. It must be
        // set before setUpNavigation, which reads the navigation style from it.
        settingsStore = new SettingsStore(this.getApplicationContext());
        (this.settingsStore = settingsStore).prefs.registerOnSharedPreferenceChangeListener(this);
        this.setUpNavigation();
        // A null state means a fresh start. On recreation the launching intent is not read again,
        // so an already delivered period is not applied twice.
        if (savedInstanceState == null) {
            this.pendingSleepPeriod = sleepPeriodFromIntent(this.getIntent());
        }
    }

    @Override // android.app.Activity
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131623940, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        // Cancels the helper's pending task, if any, and unregisters the preference listener and
        // both observers, so none of them calls back into a destroyed activity.
        CancellableHolder ch = helper.cancellable;
        Cancellable cancellable = (Cancellable)ch;
        if (cancellable != null) {
            cancellable.cancel();
        }
        settingsStore.prefs.unregisterOnSharedPreferenceChangeListener(this);
        syncObserver.unregister();
        debtObserver.unregister();
        super.onDestroy();
    }

    @Override // android.app.Activity
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents whose action is the package name followed by ".action.MAIN" replace the
        // pending period. Incomplete extras replace it with null, which discards any earlier
        // pending period.
        if ((this.getPackageName() + ".action.MAIN").equals(intent.getAction())) {
            this.pendingSleepPeriod = sleepPeriodFromIntent(intent);
        }
    }

    @Override // android.app.Activity
    public final boolean onOptionsItemSelected(MenuItem item) {
        SleepmeterHelper helper = this.helper;
        boolean ret = true;
        helper.getClass();
        Object host = helper.activity;
        if (item.getItemId() == 2131296693) {
            FragmentManager fragmentManager = ((Sleepmeter)host).getSupportFragmentManager();
            fragmentManager.getClass();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(2131297007, PreferencesFragment.class, null, null);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
        else if (item.getItemId() == 2131296691) {
            FragmentManager fragmentManager2 = ((Sleepmeter)host).getSupportFragmentManager();
            fragmentManager2.getClass();
            FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
            fragmentTransaction2.replace(2131297007, AboutFragment.class, null, null);
            fragmentTransaction2.addToBackStack(null);
            fragmentTransaction2.commit();
        }
        else if (!this.navigationController.onOptionsItemSelected(item)) {
            int itemId = item.getItemId();
            if (itemId == 2131296693) {
                FragmentManager fragmentManager3 = this.getSupportFragmentManager();
                fragmentManager3.getClass();
                FragmentTransaction fragmentTransaction3 = fragmentManager3.beginTransaction();
                fragmentTransaction3.replace(2131297007, PreferencesFragment.class, null, null);
                fragmentTransaction3.addToBackStack(null);
                fragmentTransaction3.commit();
            }
            else if (itemId == 2131296692) {
                FragmentManager fragmentManager4 = this.getSupportFragmentManager();
                fragmentManager4.getClass();
                FragmentTransaction fragmentTransaction4 = fragmentManager4.beginTransaction();
                fragmentTransaction4.replace(2131297007, ImportExportFragment.class, null, null);
                fragmentTransaction4.addToBackStack(null);
                fragmentTransaction4.commit();
            }
            else if (itemId == 2131296691) {
                FragmentManager fragmentManager5 = this.getSupportFragmentManager();
                fragmentManager5.getClass();
                FragmentTransaction fragmentTransaction5 = fragmentManager5.beginTransaction();
                fragmentTransaction5.replace(2131297007, AboutFragment.class, null, null);
                fragmentTransaction5.addToBackStack(null);
                fragmentTransaction5.commit();
            }
            else {
                ret = false;
            }
        }
        return ret;
    }

    @Override // android.app.Activity
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has installed navigationController, so the controller refreshes once
        // the activity is fully created.
        this.navigationController.refresh();
    }

    @Override // android.app.Activity
    public final void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        SleepmeterHelper helper = this.helper;
        helper.getClass();
        if (state.containsKey("page")) {
            // The "page" value is the Section ordinal written by onSaveInstanceState and is mapped
            // back through Section.values(), so both methods depend on the enum keeping its order.
            Section section = Section.values()[state.getInt("page", 0)];
            this.navigationController.selectTab(section);
        }
    }

    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
        // Delivers a pending sleep period to the record fragment, which is looked up by the tag
        // "record" in the controller's child fragment manager. If that fragment is missing, the
        // period is logged and kept, so a later onResume can try again.
        if (this.pendingSleepPeriod != null) {
            if (this.navigationController.currentTab != Section.RECORD) {
                this.navigationController.selectDefaultTab();
            }
            RecordFragment recordFragment = (RecordFragment)this.navigationController.getChildFragmentManager().findFragmentByTag("record");
            if (recordFragment != null) {
                // Resets the record form to a fresh entry built from the bundle. Quality goes to 5
                // on both the field and the bar so they agree. Dreams are cleared, aids,
                // hindrances and tags are reloaded from their default preferences, and notes are
                // cleared.
                recordFragment.launchBundle = this.pendingSleepPeriod;
                recordFragment.determineRecordMode();
                recordFragment.resetTimes();
                recordFragment.quality = 5;
                recordFragment.qualityBar.setProgress(5);
                recordFragment.dreams.items.clear();
                final SelectionSet aids = recordFragment.aids;
                SettingsStore settingsStore = recordFragment.preferences;
                settingsStore.getClass();
                aids.load(settingsStore.prefs.getString("RecordDefaultAids", null));
                BedtimeLabelFormatter hindrances = recordFragment.hindrances;
                SettingsStore settingsStore2 = recordFragment.preferences;
                settingsStore2.getClass();
                hindrances.parse(settingsStore2.prefs.getString("RecordDefaultHindrances", null));
                SelectionSet tags = recordFragment.tags;
                SettingsStore settingsStore3 = recordFragment.preferences;
                settingsStore3.getClass();
                tags.load(settingsStore3.prefs.getString("RecordDefaultTags", null));
                recordFragment.notes = null;
                // The views are refreshed only when the fragment has a view. Otherwise only the
                // fields are reset.
                if (recordFragment.getView() != null) {
                    recordFragment.checkModeRadio();
                    recordFragment.updateBedtimeViews();
                    recordFragment.updateAsleepViews();
                    recordFragment.updateAwakeViews();
                    recordFragment.updateHolesView();
                    recordFragment.updateDurationTexts();
                    recordFragment.updateDreamsView();
                    recordFragment.updateAidsText();
                    recordFragment.updateHindrancesText();
                    recordFragment.updateTagsText();
                    recordFragment.notesEdit.setText(recordFragment.notes);
                    recordFragment.updateMenuItemState();
                }
                this.pendingSleepPeriod = null;
            }
            else {
                Log.e("sleepmeter", "Record fragment is null.  Losing widget provided sleep period.  Sad.");
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The tab is saved only when both the controller and its current tab are non-null.
        // onRestoreInstanceState skips the restore when the key is absent.
        super.onSaveInstanceState(outState);
        SleepmeterHelper helper = this.helper;
        helper.getClass();
        BaseTabFragment tabs = this.navigationController;
        if (tabs != null) {
            Section page = tabs.currentTab;
            if (page != null) {
                outState.putInt("page", page.ordinal());
            }
        }
    }

    @Override // android.content.SharedPreferences.OnSharedPreferenceChangeListener
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (Objects.equals(key, "UserInterfaceNavigationStyle")) {
            this.setUpNavigation();
        }
        else if ("DebtNotificationEnabled".equals(key) && sharedPreferences.getBoolean("DebtNotificationEnabled", false) && Build.VERSION.SDK_INT >= 24) {
            NotificationManager notificationManager = (NotificationManager)this.getSystemService("notification");
            if (notificationManager != null && !notificationManager.areNotificationsEnabled()) {
                notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
            }
        }
    }

    static {
        INITIAL_REQUEST_CODE = 0;
    }
}
