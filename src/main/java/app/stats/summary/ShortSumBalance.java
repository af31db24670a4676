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
                if (r.duration == 2) {
                    samples.add(r.quality);
                    sum += r.quality;
                }
                break;
            // Mode 1 takes every record's quality.
            case 1:
                sum += r.quality;
                samples.add(r.quality);
                break;
            default:
                // A bedtime of 0 ms is skipped. Duration is wakeTime minus bedtime in whole
                // minutes.
                if(r.bedtime.getTimeInMillis() != 0) {
                    short duration = (short) ((r.wakeTime.getTimeInMillis() -
                            r.bedtime.getTimeInMillis()) / 60000);
                    sum += duration;
                    samples.add(duration);
                }
        }
    }
}
