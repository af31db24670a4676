package app.stats.summary;

import android.util.Log;

import app.sleep.SleepRecord;

/**
 * Adds record quality to sum and one to count for records chosen by kind; the 1 passed to the base
 * class is fixed.
 */
public final class SumStatistic
    extends ClockTimeStat
{
    /**
     * Kind of statistic.
     * 0 - Must not accumulate records.
     * 1 - Every record.
     * 2 - Records of type 1 with holes.
     * Others - Records of type 1 without holes.
     */
    public final int kind;
    
    /**
     * Initializes a new instance of the SumStatistic class.
     * @param statisticKey Statistic key.
     * @param statisticKind Kind of statistic.
     */
    public SumStatistic(String statisticKey, int statisticKind)
    {
        super(statisticKey, 1);
        this.kind = statisticKind;
    }
    
    /* (non-Javadoc)
     * @see app.stats.summary.ClockTimeStat#accumulate(
     *      app.sleep.SleepRecord)  
     */
    @Override
    public final void accumulate(SleepRecord record)
    {
        switch (this.kind)
        {
        // Kind 0 leaves count and sum unchanged, so values reach such an instance some other way.
        case 0:
            Log.e(
                "SLS_SM",
                "One should never call DumbDreamMoodMeanStatistic.add(SleepRecord)");
            break;
        case 1:
            this.count++;
            this.sum += record.quality;
            break;
        case 2:
            // Kinds 2 and the default split duration-1 records by whether they have holes; other
            // durations never count.
            if (record.type == 1
                && !record.holes.items.isEmpty())
            {
                this.count++;
                this.sum += record.quality;
            }
            break;
        default:
            if (record.type == 1
                && record.holes.items.isEmpty())
            {
                this.count++;
                this.sum += record.quality;
            }
            break;
        }
    }
}
