/*
 * Adds one value per record to sum and samples, chosen by mode: in mode 0, minutesAsleep of type-2
 * records only.
 */
package app.stats.summary;

import app.sleep.SleepRecord;

public final class ShortSumBalance extends PopulationStdDevStat {
    public final int mode;

    public ShortSumBalance(String key, int mode) {
        super(key);
        this.mode = mode;
    }

    @Override
    public final void accumulate(SleepRecord r) {
        switch (mode) {
            case 0:
                if (r.type == 2) {
                    samples.add(r.minutesAsleep);
                    sum += r.minutesAsleep;
                }
                break;
            // Mode 1 takes every record's minutesAsleep.
            case 1:
                sum += r.minutesAsleep;
                samples.add(r.minutesAsleep);
                break;
            default:
                // A bedtime of 0 ms is skipped. Duration is sleepTime minus bedtime in whole
                // minutes.
                if(r.bedtime.getTimeInMillis() != 0) {
                    // The cast to short truncates; for example, bedtime 23:05 and sleepTime 23:20
                    // give 15 minutes.
                    short duration = (short) ((r.sleepTime.getTimeInMillis() -
                            r.bedtime.getTimeInMillis()) / 60000);
                    sum += duration;
                    samples.add(duration);
                }
        }
    }
}
