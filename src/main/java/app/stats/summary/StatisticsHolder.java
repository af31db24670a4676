/*
 * Fixes one Aid, a set of statistic objects and a StatFormatter in final fields set once in the
 * constructor, with no logic of its own.
 */
package app.stats.summary;

import format.StatFormatter;
import app.sleep.Aid;

public final class StatisticsHolder {
   public final Aid store;
   public final AmountStatistic durationMean;
   /**
    * Unlike StatisticsBundle, durationSd here is a ShortSumBalance and bedtimeMean a
    * SummaryStatistic, so the two holders are not interchangeable.
    */
   public final ShortSumBalance durationSd;
   public final SummaryStatistic bedtimeMean;
   public final ShortSumBalance bedtimeSd;
   public final PeriodStatistic napStat;
   public final SummaryStatistic asleepMean;
   public final SumStatistic qualityStat;
   public final StatFormatter clock;

   public StatisticsHolder(Aid store, AmountStatistic durationMean, ShortSumBalance durationSd, SummaryStatistic bedtimeMean, ShortSumBalance bedtimeSd, PeriodStatistic napStat, SummaryStatistic asleepMean, SumStatistic qualityStat, StatFormatter clock) {
      this.store = store;
      this.durationMean = durationMean;
      this.durationSd = durationSd;
      this.bedtimeMean = bedtimeMean;
      this.bedtimeSd = bedtimeSd;
      this.napStat = napStat;
      this.asleepMean = asleepMean;
      this.qualityStat = qualityStat;
      this.clock = clock;
   }
}
