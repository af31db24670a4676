package app.stats.summary;

import app.sleep.SettingsStore;
import app.sleep.SleepRecord;

/**
 * Tracks how many times the target duration was met.
 */
public final class TargetDurationStat extends TotalAverageStat {
    public SettingsStore settings;
    public int targetMinutes;

    public TargetDurationStat(String key, int stringId) {
        super(key, stringId);
    }

    /**
     * Only records with type 1 are counted, and a hit needs minutesAsleep at or above targetMinutes.
     */
    public final void accumulate(SleepRecord sleepRecord) {
        if (sleepRecord.type == 1) {
            total += 1L;
            if (sleepRecord.minutesAsleep >= targetMinutes) {
                count += 1L;
            }
        }
    }

    /**
     * settings must be assigned before the first reset. The target defaults to 480 minutes when no
     * preference is stored.
     */
    public final void reset() {
        super.reset();
        targetMinutes = settings.prefs.getInt("TargetMinutes", 480);
    }
}
