/*
 * Pairs a DreamType with the FrequencyStatistic counting items that list it.
 */
package app.stats.summary;

import app.sleep.DreamType;

public final class KeyedStatistic
{
    /** Dream type. */
    public DreamType statistic;
    
    /** Frequency statistic. */
    public FrequencyStatistic frequency;
}
