/*
 * Bundles nine statistic, formatting and preset references into one immutable holder that can be
 * passed around as a unit. It has no behaviour beyond the constructor storing each argument in its
 * field.
 */
package app.stats.summary;

import app.sleep.PresetItem;
import format.StatFormatter;

public final class StatComponents {
    public final AmountStatistic store;
    public final PresetItem root;
    public final ShortSumBalance timeStat;
    public final StatFormatter format;
    public final SummaryStatistic durationStat;
    public final ShortSumBalance countStat;
    public final PeriodStatistic presenter;
    public final SummaryStatistic populationStat;
    public final SumStatistic targetStat;

    /**
     * Parameter order differs from field order, and two ShortSumBalance and two SummaryStatistic
     * arguments share a type, so a call that swaps them still compiles.
     */
    public StatComponents(final PresetItem root, final AmountStatistic store,
                          final ShortSumBalance timeStat, final SummaryStatistic durationStat,
                          ShortSumBalance countStat, PeriodStatistic presenter,
                          SummaryStatistic populationStat, SumStatistic targetStat,
                          StatFormatter format) {
        this.root = root;
        this.store = store;
        this.timeStat = timeStat;
        this.durationStat = durationStat;
        this.countStat = countStat;
        this.presenter = presenter;
        this.populationStat = populationStat;
        this.targetStat = targetStat;
        this.format = format;
    }
}
