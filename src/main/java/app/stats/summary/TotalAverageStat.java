/*
 * Keeps a total and an event count, saved and restored under the _TOTAL and _EVENTS suffixes. It
 * shows total divided by count as a per-day figure followed by a unit string chosen by variant.
 */
package app.stats.summary;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import display.DisplayResult;

public abstract class TotalAverageStat extends Statistic {
    public long total;
    public long count;
    // String resource of the unit shown after the average.
    public final int variant;

    public TotalAverageStat(final String key, final int variant) {
        super(key);
        this.variant = variant;
    }

    @Override
    public void reset() {
        total = 0;
        count = 0;
    }

    @Override
    public final void restore(final Bundle state) {
        total = state.getLong(key + "_TOTAL", 0);
        count = state.getLong(key + "_EVENTS", 0);
    }

    @Override
    public final void save(final Bundle state) {
        state.putLong(key + "_TOTAL", total);
        state.putLong(key + "_EVENTS", count);
    }

    @Override
    public final void describe(final Context context, final DisplayResult result) {
        if (total > 0) {
            final Resources resources = context.getResources();
            // With total 21 and count 7 the text is "1", the day string, "3.0" and the unit. A
            // positive total with no events shows the NOTHING string, still with status 1.
            if (count > 0) {
                final double average = (double) total / count;
                result.text = String.format("1 " + resources.getString(R.string.day) + " %.1f "
                        + resources.getString(variant), average);

            } else {
                result.text = resources.getString(R.string.NOTHING);
            }
            result.status = 1;

        } else {
            result.text = "?";
            result.status = 5;
        }
    }
}
