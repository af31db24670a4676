/*
 * Provides the common line chart base for the sleep history charts. configure turns every series
 * off and then sets up series 1 from the stored graph preferences, so each subclass calls
 * super.configure() before setting its own axis titles, formatters and scales. The period bounds
 * come from the x-axis scale. The annotation color is shared by the paints of axes 0 and 1.
 */
package app.sleep.chart;

import android.content.Context;
import android.view.View;

import app.sleep.SettingsStore;
import chart.AbstractLineChart;
import util.StringBuilders;

public abstract class BaseSleepChart extends AbstractLineChart implements ChartView {
   public final SettingsStore settings;

   public BaseSleepChart(Context context, SettingsStore settings) {
      super(context);
      this.settings = settings;
   }
   
   @Override
   public final View getView() {
      return this;
   }
   
   @Override
   public void configure() {
      // Every entry of values(5) is disabled first, so a series is drawn only if a loader enables
      // it again later.
      int[] series = StringBuilders.values(5);
      for(int i = 0; i < series.length; i++) {
         this.setEnabled(series[i], false);
      }
      
      // 86400000 is 24*60*60*1000, which is one day in the millisecond units of the x values.
      this.setMarkerSize(1, 86400000.0F);
      this.setShowMean(1, settings.prefs.getBoolean("GraphShowMean", true));
      this.setShowStdDev(1, settings.prefs.getBoolean("GraphShowStandardDeviation", true));
      // One preference drives both of these calls: when lines are shown the markers are hidden, so
      // exactly one of the two is on.
      this.setShowLines(1, settings.prefs.getBoolean("GraphLinesBetweenPoints", false));
      this.setShowMarkers(1, !settings.prefs.getBoolean("GraphLinesBetweenPoints", false));
      this.series[StringBuilders.ordinal(1)].showRegression = settings.prefs.getBoolean("GraphShowTrend", true);
   }
   
   public int getAnnotationColor() {
      return this.axes[0].axisPaint.getColor();
   }
   
   @Override
   public long getPeriodLowerBound() {
      // Period bounds come from the x axis scale's range, with any fraction dropped by the cast to
      // long.
      return (long)this.axes[0].scale.min;
   }
   
   @Override
   public long getPeriodUpperBound() {
      return (long)this.axes[0].scale.max;
   }
   
   @Override
   public void setAnnotationColor(int color) {
      this.axes[0].axisPaint.setColor(color);
      this.axes[0].titlePaint.setColor(color);
      this.axes[0].labelPaint.setColor(color);
      this.axes[1].axisPaint.setColor(color);
      this.axes[1].titlePaint.setColor(color);
      this.axes[1].labelPaint.setColor(color);
   }
}
