package app.stats.summary;

import app.sleep.SettingsStore;
import app.sleep.SleepRecord;

public final class AmountStatistic
    extends DurationAverageStat
{
    /**
     * Initializes a new instance of the AmountStatistic class.
     * @param statisticKey Statistic key.
     * @param settingsStore Settings store.
     */
    public AmountStatistic(String statisticKey, SettingsStore settingsStore)
    {
        super(statisticKey, settingsStore);
    }
    
    /**
     * Every call counts one record and adds its minutesAsleep, with no filter on type.
     */
    @Override
    public final void accumulate(SleepRecord record)
    {
        this.sum += record.minutesAsleep;
        this.count++;
    }
}
