package app.stats.summary;

import android.util.Log;

import app.sleep.SleepRecord;

/**
 * Total is the number of items recorded and count the matching ones. Values arrive only through
 * record.
 */
public final class FrequencyStatistic
    extends TotalAverageStat
{
    /**
     * Initializes a new instance of the FrequencyStatistic class.
     * @param statisticKey Statistic key.
     * @param totalOverLimit Option passed to the base statistic.
     */
    public FrequencyStatistic(String statisticKey, int totalOverLimit)
    {
        super(statisticKey, totalOverLimit);
    }
    
    /* (non-Javadoc)
     * @see app.stats.summary.TotalAverageStat#accumulate(
     *      app.sleep.SleepRecord) 
     */
    @Override
    public final void accumulate(SleepRecord record)
    {
        // Accumulating a whole record is not supported here, so the call only logs.
        Log.e("SLS_SM", "One should never call DumbFrequencyStatistic.add(SleepRecord)");
    }
    
    /**
     * Records an statistic item.
     * @param matches Whether it matches the item.
     */
    public final void record(boolean matches)
    {
        // Total rises for every item, so count never exceeds total.
        this.total++;
        if (matches)
        {
            this.count++;
        }
    }
}
