/*
 * Picks records by type, and by whether their holes list is empty, according to mode, adding
 * minutesAsleep to sum and count. describe formats mode 0 itself as hours and minutes and leaves
 * the other modes to the parent class.
 */
package app.stats.summary;

import android.content.Context;

import app.sleep.SettingsStore;
import app.sleep.SleepRecord;
import display.DisplayResult;

/**
 * Averages minutesAsleep in one of three modes. Mode 0 uses type 2. Mode 1 uses type 1 with
 * holes. Any other mode uses type 1 without holes.
 */
public final class ModeAverageBalance extends DurationAverageStat {

    public final int mode;

    public ModeAverageBalance(String key, SettingsStore settings_, int mode) {
        super(key, settings_);
        this.mode = mode;
    }

    @Override
    public final void accumulate(SleepRecord r) {
        switch (mode) {
            case 0:
                if (r.type == 2) {
                    sum += r.minutesAsleep;
                    count++;
                }
                break;
            case 1:
                if (r.type == 1 && !r.holes.items.isEmpty()) {
                    count++;
                    sum += r.minutesAsleep;
                }
                break;
            default:
                if (r.type == 1 && r.holes.items.isEmpty()) {
                    count++;
                    sum += r.minutesAsleep;
                }
        }
    }

    @Override
    public void describe(Context ctx, DisplayResult res) {
        switch (mode) {
            case 0: {
                if (count > 0) {
                    // Integer division truncates; for example, sum 950 over count 2 gives 475,
                    // shown as "7:55".
                    long tmp = sum / count;
                    res.text = String.format("%d:%02d", tmp / 60, tmp % 60);
                    res.status = 1;
                } else {
                    // With no matching record there is no average, so the result is "?" with
                    // status 5.
                    res.text = "?";
                    res.status = 5;
                }
                break;
            }

            default: super.describe(ctx, res);
        }
    }
}
