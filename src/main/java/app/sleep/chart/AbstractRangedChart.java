/*
 * Provides a pie chart base that acts as a ChartView, with settings and period bounds that the
 * getters return as stored. Its configure is final and empty, so no subclass can add set-up there.
 */
package app.sleep.chart;

import android.content.Context;
import android.view.View;

import app.sleep.SettingsStore;
import chart.AbstractPieChart;

public abstract class AbstractRangedChart extends AbstractPieChart implements ChartView {
   /**
    * Both bounds are zero until a subclass assigns them, as WakeTypePieChart's loadData does.
    */
   public long lowerBound;
   public long upperBound;
   public final SettingsStore settings;

   public AbstractRangedChart(Context context, SettingsStore settings) {
      super(context);
      this.settings = settings;
   }
   
   @Override
   public final View getView() {
      return this;
   }

   @Override
   public final void configure() {}
   
   @Override
   public long getPeriodLowerBound() {
      return this.lowerBound;
   }
   
   @Override
   public long getPeriodUpperBound() {
      return this.upperBound;
   }
}
