/*
 * Fixes one Sound and a set of statistic objects plus a StatFormatter in final fields assigned
 * once in the constructor, with no logic of its own.
 */
package app.stats.summary;

import format.StatFormatter;
import app.sleep.Sound;

public final class StatisticsBundle {
   public final Sound store;
   public final AmountStatistic durationMean;
   public final ShortSumBalance bedtimeMean;
   public final SummaryStatistic durationSd;
   public final ShortSumBalance bedtimeSd;
   public final PeriodStatistic napStat;
   public final SummaryStatistic asleepMean;
   public final SumStatistic qualityStat;
   public final StatFormatter clock;

   /**
    * Parameters map by position, for instance durationVariance to durationSd and sleepStat to
    * asleepMean, so callers must pass the statistics in this order.
    */
   public StatisticsBundle(final Sound aidStore, final AmountStatistic durationStat, final ShortSumBalance bedtimeStat, final SummaryStatistic durationVariance, final ShortSumBalance bedtimeVariance, final PeriodStatistic napStatistic, final SummaryStatistic sleepStat, final SumStatistic qualityStat, final StatFormatter clock) {
      this.store = aidStore;
      this.durationMean = durationStat;
      this.bedtimeMean = bedtimeStat;
      this.durationSd = durationVariance;
      this.bedtimeSd = bedtimeVariance;
      this.napStat = napStatistic;
      this.asleepMean = sleepStat;
      this.qualityStat = qualityStat;
      this.clock = clock;
   }
}
