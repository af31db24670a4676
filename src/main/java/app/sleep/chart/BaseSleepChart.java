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
      // Every series listed for 5 is disabled first. Subclasses re-enable only the series they
      // fill.
      int[] series = StringBuilders.indicesFor(5);
      for(int i = 0; i < series.length; i++) {
         this.setEnabled(series[i], false);
      }
      
      // 86400000 ms is one day, matching the day-granular x values the subclasses produce.
      this.setMarkerSize(1, 86400000.0F);
      this.setShowMean(1, settings.prefs.getBoolean("GraphShowMean", true));
      this.setShowStdDev(1, settings.prefs.getBoolean("GraphShowStandardDeviation", true));
      // Lines and markers read the same preference inverted, so exactly one of them is shown.
      this.setShowLines(1, settings.prefs.getBoolean("GraphLinesBetweenPoints", false));
      this.setShowMarkers(1, !settings.prefs.getBoolean("GraphLinesBetweenPoints", false));
      this.seriesData[StringBuilders.indexFor(1)].showTrend = settings.prefs.getBoolean("GraphShowTrend", true);
   }
   
   public int getAnnotationColor() {
      return this.annotations[0].mainPaint.getColor();
   }
   
   @Override
   public long getPeriodLowerBound() {
      // Period bounds come from annotation 0's range, with any fraction dropped by the cast to
      // long.
      return (long)this.annotations[0].range.min;
   }
   
   @Override
   public long getPeriodUpperBound() {
      return (long)this.annotations[0].range.max;
   }
   
   @Override
   public void setAnnotationColor(int color) {
      this.annotations[0].mainPaint.setColor(color);
      this.annotations[0].outlinePaint.setColor(color);
      this.annotations[0].textPaint.setColor(color);
      this.annotations[1].mainPaint.setColor(color);
      this.annotations[1].outlinePaint.setColor(color);
      this.annotations[1].textPaint.setColor(color);
   }
}
