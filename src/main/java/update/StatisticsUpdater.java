package update;

import androidx.fragment.app.Fragment;

import app.sleep.StatisticsFragment;

/**
 * The settings the statistics were last computed with: when one of them differs on resume, the
 * statistics screen computes them again.
 */
public final class StatisticsUpdater {
    public final Fragment fragment;
    public int targetMinutes;
    public boolean includeToday;
    public String weekend;

    public StatisticsUpdater(StatisticsFragment fragment) {
        this.fragment = fragment;
        this.targetMinutes = fragment.settings.prefs.getInt("TargetMinutes", 480);
        this.includeToday = fragment.settings.prefs.getBoolean("StatisticsIncludeTodayInBalance", false);
        this.weekend = fragment.settings.prefs.getString("Weekend", "7,1");
    }
}
