/*
 * Plots the wake time of day for each type-0 sleep against the date of waking, with a flat line at
 * the target wake time. loadData passes the cursor and each row to the ChartDataReader and fills
 * series 1 with one point per session in minutes since midnight. When at least two sessions exist,
 * it also sets series 2 as the target line over the same date span. configure runs the base set-up
 * first and then titles, formats and scales both axes.
 */
package app.sleep.chart;

import legend.ChartLegendFormatter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import java.util.Calendar;

import app.sleep.R;
import app.sleep.SettingsStore;
import app.sleep.SleepContract;
import app.sleep.SleepUtils;
import chart.Point;
import app.data.ChartDataReader;

public class WaketimeChart extends BaseSleepChart {
   public WaketimeChart(Context context, SettingsStore settings) {
      super(context, settings);
   }

   @Override
   public final void loadData(int period, ChartDataReader reader) {
      Context context = this.getContext().getApplicationContext();
      ContentResolver resolver = this.getContext().getContentResolver();
      String[] projection = new String[] { "wake" };
      StringBuilder where = new StringBuilder("type=0");
      if(period != 0) {
         where.append(" AND ").append(SleepContract.getWakeAfterClause(period));
      }
      
      // Rows come newest first, and the array slot is the cursor position, so waketimes[0] is the
      // newest and the last slot is the oldest.
      Cursor c = resolver.query(SleepContract.getHistoryUri(context), projection, where.toString(), null, "datetime(sleep, 'unixepoch') DESC");
      reader.begin(c);
      
      if(c.moveToFirst()) {
         int count = c.getCount();
         Point[] waketimes = new Point[count];
         
         int wakeIndex = c.getColumnIndex("wake");
         
         Calendar cal = Calendar.getInstance();
         
         do {
            reader.readRow(c);
            
            cal.setTimeInMillis(c.getLong(wakeIndex) * 1000L);
            // The hour and minute are read before the time fields are reset, because the reset
            // would lose them; 07:15 gives 7*60+15 = 435.
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int min = cal.get(Calendar.MINUTE);
            
            SleepUtils.resetCalendarFields(cal, Calendar.HOUR_OF_DAY, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.MINUTE);
            SleepUtils.resetCalendarFields(cal, Calendar.SECOND, Calendar.SECOND, Calendar.MILLISECOND, Calendar.MILLISECOND);
            
            waketimes[c.getPosition()] = new Point(cal.getTimeInMillis(), hour * 60 + min);
         }
         while(c.moveToNext());
         
         if(count >= 2) {
            this.setEnabled(1, true);
            this.setPoints(1, waketimes);
            
            // The target defaults to 420 minutes (07:00). Unlike the bedtime chart, there is no
            // shift for times before noon, since y values here are plain minutes since midnight.
            int targetTime = this.settings.prefs.getInt("RecordTypicalWaketimeMinutes", 420);
            this.setEnabled(2, this.settings.prefs.getBoolean("GraphShowTarget", true));
            this.setMarkersOnTop(2);
            this.setShowMean(2, false);
            this.setShowStdDev(2, false);
            this.setShowLines(2, true);
            this.setShowMarkers(2, false);
            // The line spans from the newest wake date to the oldest at the target height, and it
            // is shown only if the show-target preference is on.
            this.setPoints(2, new Point[]{new Point(waketimes[0].x, (double)targetTime), new Point(waketimes[waketimes.length - 1].x, (double)targetTime)});
         }
      }
      
      c.close();
   }

   @Override
   public final void configure() {
      super.configure();
      
      this.setAxisTitleRes(1, R.string.chart_axis_graph_date);
      this.setAxisTitleRes(2, R.string.chart_axis_graph_waketime);
      this.setAxisFormatter(1, new ChartLegendFormatter(this.settings));
      this.setAxisFormatter(2, new ChartDataReader(this.getContext()));
      this.setAxisScale(1, new TimeAxisBase(this.settings));
      this.setAxisScale(2, new ChartAxisFormatter(6));
   }
}
