package app.stats.summary;

import app.sleep.DreamQuality;

/**
 * Statistics for one mood, fed by StatisticsManager for items whose state equals mood.
 */
public final class MoodStatistics
{
    /** Mood. */
    public DreamQuality mood;
    
    /** Frequency statistic. */
    public FrequencyStatistic frequency;
    
    /** Amount statistic. */
    public AmountStatistic amount;
    
    /** Time of day statistic. */
    public ShortSumBalance timeOfDay;
    
    /** Minutes statistic. */
    public SumStatistic minutes;
    
    /** Minutes at nighttime statistic. */
    public SumStatistic minutesNight;
}
