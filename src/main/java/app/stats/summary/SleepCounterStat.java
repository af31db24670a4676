/*
 * Counts records that hold at least one entry in one of their lists, against a total of eligible
 * records; the mode fixed by the constructor picks the list and whether only type 1 records enter
 * total.
 */
package app.stats.summary;

import app.sleep.SleepRecord;

public final class SleepCounterStat extends TotalAverageStat {
    public final int mode;

    /**
     * Takes a fixed resource number and mode 0, counting aids over type 1 records.
     */
    public SleepCounterStat(String key) {
        super(key,  2131886846);
        mode = 0;
    }

    public SleepCounterStat(String key, int countKey) {
        super(key, countKey);
        mode = 1;
    }

    /**
     * Mode 2 is mode 0 for the hindrances of the night.
     */
    public SleepCounterStat(String key, int countKey, int mode) {
        super(key, countKey);
        this.mode = mode;
    }

    public final void accumulate(SleepRecord sleepRecord) {
        switch (mode) {
        case 0:
            if (sleepRecord.type == 1) {
                total += 1L;
                if (!sleepRecord.aids.items.isEmpty()) {
                    count += 1L;
                }
            }
            break;
        case 2:
            if (sleepRecord.type == 1) {
                total += 1L;
                if (!sleepRecord.hindrances.items.isEmpty()) {
                    count += 1L;
                }
            }
            break;
        // Mode 1 counts every record whatever its type, and a hit needs dreams entries.
        case 1:
        // Any mode other than 0 and 2 falls here and behaves as mode 1.
        default:
	    total += 1L;
            if (!sleepRecord.dreams.items.isEmpty()) {
                count += 1L;
            }
            break;
        }
    }
}
