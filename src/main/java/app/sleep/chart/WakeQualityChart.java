/*
 * Plots the quality rating of each type-0 sleep against the date of waking. loadData passes the
 * cursor and each row to the ChartDataReader and fills series 1 only when at least two sessions
 * exist. configure runs the base set-up first and then titles, formats and scales the date axis
 * and the rating axis.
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
import style.ChartStyle;

public class WakeQualityChart extends BaseSleepChart {
   public WakeQualityChart(Context context, SettingsStore settings) {
      super(context, settings);
   }

   @Override
   public final void loadData(int period, ChartDataReader reader) {
      Context context = this.getContext().getApplicationContext();
      ContentResolver resolver = this.getContext().getContentResolver();
      String[] projection = new String[] { "wake", "quality" };
      StringBuilder where = new StringBuilder("type=0");
      if(period != 0) {
         where.append(" AND ").append(SleepContract.getWakeAfterClause(period));
      }
      
      Cursor c = resolver.query(SleepContract.getHistoryUri(context), projection, where.toString(), null, "datetime(sleep, 'unixepoch') DESC");
      // A null cursor ends loading before the reader sees anything.
      if(c == null) return;
      reader.begin(c);
      
      if(c.moveToFirst()) {
         int count = c.getCount();
         Point[] sleeps = new Point[count];
         // The counter starts at 0 and goes up once per row, just as the cursor position does, so
         // the array is filled exactly.
         int i = 0;
         
         int wakeIndex = c.getColumnIndex("wake");
         int qualityIndex = c.getColumnIndex("quality");
         
         Calendar cal = Calendar.getInstance();
         do {
            reader.readRow(c);
            
            // Wake times are stored in seconds; the hour and millisecond are set to their
            // minimums, and minute and second go through the SleepUtils helper.
            cal.setTimeInMillis(c.getLong(wakeIndex) * 1000L);
            cal.set(Calendar.HOUR_OF_DAY, cal.getMinimum(Calendar.HOUR_OF_DAY));
            SleepUtils.resetCalendarFields(cal, Calendar.MINUTE, Calendar.MINUTE, Calendar.SECOND, Calendar.SECOND);
            cal.set(Calendar.MILLISECOND, cal.getMinimum(Calendar.MILLISECOND));
            
            // The rating is read as an int and becomes the point's y value.
            sleeps[i++] = new Point(cal.getTimeInMillis(), c.getInt(qualityIndex));
         }
         while(c.moveToNext());
         
         // With only one session, series 1 stays disabled from the base configure.
         if(count >= 2) {
            setEnabled(1, true);
            setPoints(1, sleeps);
         }
      }
      
      c.close();
   }

   @Override
   public final void configure() {
      super.configure();
      
      this.setAxisTitleRes(1, R.string.chart_axis_graph_date);
      this.setAxisTitleRes(2, R.string.chart_axis_graph_qualityrating);
      this.setAxisFormatter(1, new ChartLegendFormatter(this.settings));
      this.setAxisFormatter(2, new ChartStyle(19));
      this.setAxisScale(1, new TimeAxisBase(this.settings));
      this.setAxisScale(2, new ChartAxisFormatter(5));
   }
}
