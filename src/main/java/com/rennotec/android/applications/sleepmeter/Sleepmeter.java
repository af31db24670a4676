package com.rennotec.android.applications.sleepmeter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

/**
 * Entry point activity that launches the GUI activity suited to the platform version,
 * optionally asking it to show a specific tab.
 */
public class Sleepmeter extends Activity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is written in onSaveInstanceState. A recreated launcher therefore does not
        // start a second GUI.
        if ((savedInstanceState == null) || !savedInstanceState.getBoolean(
                "com.rennotec.android.applications.sleepmeter.do_not_spawn_gui", false)) {
            spawnGui();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Set the flag indicating that the main GUI is already running.
        outState.putBoolean("com.rennotec.android.applications.sleepmeter.do_not_spawn_gui", true);

        return;
    }

    @Override
    protected void onNewIntent(final Intent newIntent) {
        // setIntent is needed so buildRecordBundle reads the new intent's extras instead of those
        // of the first launch.
        super.onNewIntent(newIntent);

        // Update the intent.
        this.setIntent(newIntent);

        // Launch the GUI.
        spawnGui();

        return;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        // Finish once the launched GUI returns
        if (requestCode == 69) {
            // The request code must match the one passed to startActivityForResult. The launcher
            // finishes whatever result code the GUI returns.
            finish();
        }

        return;
    }

    /**
     * Determines the specific GUI activity to launch, and launches it.
     */
    private void spawnGui() {
        // Used as is when SDK_INT cannot be read.
        String guiActionName = "com.rennotec.android.applications.sleepmeter"
                + ".intent.action.SPAWN_LEVEL_03_GUI";
        try {
            // SDK_INT is read by reflection; if it is missing, the level 3 GUI is used
            final int sdkVersion = Build.VERSION.class.getDeclaredField("SDK_INT").getInt(null);
            // At 13 and above the level 13 action is used, at 11–12 the level 11 action, and below
            // that the level 04 action. For example, SDK_INT 12 picks the level 11 action.
            if (sdkVersion >= 13) {
                guiActionName = "com.rennotec.android.applications.sleepmeter"
                    + ".intent.action.SPAWN_LEVEL_13_GUI";
            } else if (sdkVersion >= 11) {
                guiActionName = "com.rennotec.android.applications.sleepmeter"
                    + ".intent.action.SPAWN_LEVEL_11_GUI";
            } else {
                guiActionName = "com.rennotec.android.applications.sleepmeter"
                    + ".intent.action.SPAWN_LEVEL_04_GUI";
            }
        } catch (NoSuchFieldException | IllegalAccessException exc) {
        }

        Intent guiLaunchIntent = new Intent(guiActionName);
        guiLaunchIntent.addCategory("com.rennotec.android.applications"
                + ".sleepmeter.intent.category.GUI_VOODOO");

        // A complete record from the launch intent takes precedence over the default-tab
        // preference.
        Bundle tabBundle = buildRecordBundle();
        if (tabBundle != null) {
            // Ask the GUI to show the record tab filled with the passed values
            CommandReceiver.putCommand(this, guiLaunchIntent,
                    "gui_cmd_show_tab", tabBundle);
        }

        if (tabBundle == null) {
            AppPreferences dbAccess = new AppPreferences(getApplicationContext());
            try {
                final String[] tabValues = getResources().getStringArray(
                        R.array.preferences_default_tab_values);
                final String defaultTab = dbAccess.getString(PreferenceKey.DEFAULT_TAB);
                // The tab id sent is the index of the matching value. For example, a match at
                // index 2 requests tab id 2, so the array order must follow TabId order. With no
                // match no tab command is added.
                for (int loop=0; loop < tabValues.length; loop++) {
                    if (tabValues[loop].equals(defaultTab)) {
                        tabBundle = new Bundle();
                        tabBundle.putInt("gui_cmd_param_tab_id", loop);
                        CommandReceiver.putCommand(this, guiLaunchIntent, "gui_cmd_show_tab",
                                tabBundle);
                        break;
                    }
                }
            }
            catch (IllegalArgumentException exc) {
                Log.w("Sleepmeter", "Invalid default data entry mode preference of "
                        + dbAccess.getString(PreferenceKey.DEFAULT_TAB)
                        + " encountered while defaulting the tab");
            }
        }

        IntentUtil.applyPackageName(guiLaunchIntent, getPackageName());
        startActivityForResult(guiLaunchIntent, 69);

        return;
    }

    /**
     * Builds the bundle for showing the record tab from the bedtime, asleep time and
     * waketime extras of a MAIN launch intent.
     * @return a bundle containing the record (bedtime, etc.) information, or null if the
     * intent does not carry a complete record
     */
    private Bundle buildRecordBundle() {

        Bundle returnValue = null;
        // Only intents with this package's ".action.MAIN" action are examined. Any other launch
        // gets null.
        if ((getPackageName() + ".action.MAIN").equals(getIntent().getAction())) {

            // Examine the click data.
            Bundle clickBundle = getIntent().getExtras();
            // All three time extras are required. Holes and period type are read even when absent.
            if ((clickBundle != null) && clickBundle.containsKey(
                    "sleepmeter.bedtime") && clickBundle.containsKey(
                            "sleepmeter.asleep_time")
                            && clickBundle.containsKey(
                                    "sleepmeter.waketime")) {

                // Extract the date values from the key
                long bedTime = clickBundle.getLong("sleepmeter.bedtime", 0);
                // A zero in any of the three times makes the record be rejected below.
                long asleepTime = clickBundle.getLong("sleepmeter.asleep_time", 0);
                long wakeTime = clickBundle.getLong("sleepmeter.waketime", 0);

                SleepHoles holes = new SleepHoles(clickBundle.getString(
                        "sleepmeter.holes"));
                String periodType = clickBundle.getString("sleepmeter.period_type");

                // Drop a trailing hole whose duration is zero
                if (!holes.isEmpty()) {
                    // Only the last hole is checked. For example, durations [5, 0] become [5],
                    // while [0, 5] stay unchanged.
                    if (holes.get(holes.size() - 1).duration == 0) {
                        holes.remove(holes.size() - 1);
                    }
                }

                if ((bedTime != 0) && (asleepTime != 0) && (wakeTime != 0)) {
                    returnValue = new Bundle();
                    // RECORD's ordinal is the index Level03GUI maps back through TabId.values().
                    returnValue.putInt("gui_cmd_param_tab_id", TabId.RECORD.ordinal());

                    returnValue.putLong("sleepmeter.bedtime", bedTime);
                    returnValue.putLong("sleepmeter.asleep_time", asleepTime);
                    returnValue.putLong("sleepmeter.waketime", wakeTime);
                    returnValue.putString("sleepmeter.holes", holes.toString());
                    returnValue.putString("sleepmeter.period_type", periodType);
                }
            }
        }

        return returnValue;
    }
}
