/*
 * Holds a running sum and count of minutes and reports their mean as hours and minutes, graded
 * against a target length read from SettingsStore preferences. save and restore round-trip both
 * counters through a Bundle, and the class itself adds no samples.
 */
package app.stats.summary;

import android.content.Context;
import android.os.Bundle;

import display.DisplayResult;
import app.sleep.SettingsStore;

public abstract class DurationAverageStat extends Statistic {
    public long count;
    public long sum;
    public final SettingsStore settings;

    public DurationAverageStat(final String key, final SettingsStore settings) {
        super(key);
        this.settings = settings;
    }

    @Override
    public void reset() {
        count = 0;
        sum = 0;
    }

    @Override
    public final void restore(final Bundle state) {
        sum = state.getLong(key + "_SUM", 0);
        count = state.getLong(key + "_EVENTS", 0);
    }

    @Override
    public final void save(final Bundle state) {
        state.putLong(key + "_SUM", sum);
        state.putLong(key + "_EVENTS", count);
    }

    public final boolean hasEvents() {
        return count != 0;
    }

    @Override
    public void describe(Context context, DisplayResult result) {
        if (count > 0) {
            // TargetMinutes defaults to 480. With that target, a mean of 455 prints "7:35" and
            // gets status 3 because it is within 30 minutes below the target; 480 or more gets 2,
            // and under 450 gets 4.
            final long targetMinutes = settings.prefs.getInt("TargetMinutes", 480);
            final long amount = sum / count;
            result.text = String.format("%d:%02d", amount/60, amount%60);
            if (amount >= targetMinutes)
                result.status = 2;
            else if (amount >= targetMinutes - 30)
                result.status = 3;
            else
                result.status = 4;

        } else {
            result.text = "?";
            result.status = 5;
        }
    }
}
