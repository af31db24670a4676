/*
 * Plots, for each type-0 sleep session that has a bedtime, the minutes between bedtime and falling
 * asleep against the date of that bedtime. loadData queries the history provider, passes the
 * cursor and then each row to the ChartDataReader, and fills series 1. configure runs the base
 * set-up first and then titles, formats and scales the date axis and the duration axis.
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
import values.ValueFormatter;

public class BedtimeDurationChart extends BaseSleepChart {
   public BedtimeDurationChart(Context context, SettingsStore settings) {
      super(context, settings);
   }

   @Override
   public final void loadData(int period, ChartDataReader reader) {
      Context context = this.getContext().getApplicationContext();
      ContentResolver resolver = this.getContext().getContentResolver();
      String[] projection = new String[] { "bedtime", "sleep" };
      // The query leaves out rows with no bedtime, so every duration has a real start value.
      StringBuilder where = new StringBuilder("type=0 AND bedtime IS NOT NULL");
      if(period != 0) {
         where.append(" AND ").append(SleepContract.getWakeAfterClause(period));
      }
      
      // Rows come newest first, and getPosition picks the array slot, so graph[0] holds the newest
      // session.
      Cursor c = resolver.query(SleepContract.getHistoryUri(context), projection, where.toString(), null, "datetime(sleep, 'unixepoch') DESC");
      reader.begin(c);
      Calendar cal = Calendar.getInstance();

      if(c.moveToFirst()) {
         int count = c.getCount();
         Point[] graph = new Point[count];
         
         int bedtimeIndex = c.getColumnIndex("bedtime");
         int sleepIndex = c.getColumnIndex("sleep");
         
         do {
            reader.readRow(c);
            
            // Stored times are in seconds, so they are multiplied by 1000 for Calendar.
            cal.setTimeInMillis(c.getLong(bedtimeIndex) * 1000L);
            cal.set(Calendar.HOUR_OF_DAY, cal.getMinimum(Calendar.HOUR_OF_DAY));
            SleepUtils.resetCalendarFields(cal, Calendar.MINUTE, Calendar.MINUTE, Calendar.SECOND, Calendar.SECOND);
            cal.set(Calendar.MILLISECOND, cal.getMinimum(Calendar.MILLISECOND));
            
            // The seconds are divided by 60 with truncation, so a gap of 1530 s gives 25 minutes.
            long duration = ((c.getLong(sleepIndex) - c.getLong(bedtimeIndex)) / 60L);
            
            graph[c.getPosition()] = new Point(cal.getTimeInMillis(), duration);
         }
         while(c.moveToNext());
         
         // With only one session, series 1 stays disabled, as configure left it.
         if(count >= 2) {
            this.setEnabled(1, true);
            this.setPoints(1, graph);
         }
      }
      
      c.close();
   }

   @Override
   public final void configure() {
      super.configure();
      
      this.setAxisTitleRes(1, R.string.chart_axis_graph_date);
      this.setAxisTitleRes(2, R.string.chart_axis_graph_bedtime_duration);
      this.setAxisFormatter(1, new ChartLegendFormatter(this.settings));
      this.setAxisFormatter(2, new ValueFormatter(19));
      this.setAxisScale(1, new TimeAxisBase(this.settings));
      this.setAxisScale(2, new ChartAxisFormatter(6));
   }
}
