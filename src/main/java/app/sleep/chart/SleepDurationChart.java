/*
 * Plots, for each type-0 sleep session, the minutes from sleep to wake minus its recorded gaps,
 * against the date of the sleep time. loadData hands the cursor and each row to the
 * ChartDataReader, fills series 1 with one point per session, and adds series 2 as a flat target
 * line over the same date span. configure runs the base set-up first and then titles, formats and
 * scales the date axis and the duration axis.
 */
package app.sleep.chart;

import legend.ChartLegendFormatter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import java.util.Calendar;

import app.sleep.IntPair;
import app.sleep.R;
import app.sleep.RuleList;
import app.sleep.SettingsStore;
import app.sleep.SleepContract;
import app.sleep.SleepUtils;
import chart.Point;
import app.data.ChartDataReader;
import values.ValueFormatter;

public class SleepDurationChart extends BaseSleepChart {
   public SleepDurationChart(Context context, SettingsStore settings) {
      super(context, settings);
   }

   @Override
   public final void loadData(int period, ChartDataReader reader) {
      Context context = this.getContext().getApplicationContext();
      ContentResolver resolver = this.getContext().getContentResolver();
      String[] projection = new String[] { "sleep", "wake", "holes" };
      StringBuilder where = new StringBuilder("type=0");
      if(period != 0) {
         where.append(" AND ").append(SleepContract.getWakeAfterClause(period));
      }
      
      // Rows come newest first, and the array slot is the cursor position, so graph[0] is the
      // newest session and the last slot is the oldest.
      Cursor c = resolver.query(SleepContract.getHistoryUri(context), projection, where.toString(), null, "datetime(sleep, 'unixepoch') DESC");
      reader.begin(c);
      Calendar cal = Calendar.getInstance();

      if(c.moveToFirst()) {
         int count = c.getCount();
         Point[] graph = new Point[count];
         
         int sleepIndex = c.getColumnIndex("sleep");
         int wakeIndex = c.getColumnIndex("wake");
         int holesIndex = c.getColumnIndex("holes");
         
         // A single RuleList is reused for every row, and each row's holes string is parsed into
         // it.
         RuleList holes = new RuleList(1);
         
         do {
            reader.readRow(c);
            
            cal.setTimeInMillis(c.getLong(sleepIndex) * 1000L);
            cal.set(Calendar.HOUR_OF_DAY, cal.getMinimum(Calendar.HOUR_OF_DAY));
            SleepUtils.resetCalendarFields(cal, Calendar.MINUTE, Calendar.MINUTE, Calendar.SECOND, Calendar.SECOND);
            cal.set(Calendar.MILLISECOND, cal.getMinimum(Calendar.MILLISECOND));
            
            // Stored times are in seconds, so a gap of 28800 s between sleep and wake gives 480
            // minutes.
            long duration = ((c.getLong(wakeIndex) - c.getLong(sleepIndex)) / 60L);
            
            // Subtract the gaps recorded inside the session
            holes.parse(c.getString(holesIndex));
            for(int i = 0; i < holes.items.size(); i++) {
               IntPair pair = holes.getItem(i);
               // Each pair reduces the duration by second minus first; from 480, a pair (100, 130)
               // leaves 450.
               duration -= pair.second - pair.first;
            }
            
            graph[c.getPosition()] = new Point(cal.getTimeInMillis(), duration);
         }
         while(c.moveToNext());
         
         // The duration series and the target line are both set up only when there are at least
         // two sessions.
         if(count >= 2) {
            this.setEnabled(1, true);
            this.setPoints(1, graph);
            
            // The target defaults to 480 minutes and is drawn only if the show-target preference
            // is on.
            int targetTime = this.settings.prefs.getInt("TargetMinutes", 480);
            this.setEnabled(2, this.settings.prefs.getBoolean("GraphShowTarget", true));
            this.setMarkersOnTop(2);
            this.setShowMean(2, false);
            this.setShowStdDev(2, false);
            this.setShowLines(2, true);
            this.setShowMarkers(2, false);
            // The line runs from the newest session's date to the oldest one's, at a constant
            // height equal to the target.
            this.setPoints(2, new Point[]{new Point(graph[0].x, (double) targetTime), new Point(graph[graph.length - 1].x, (double) targetTime)});
         }
      }
      
      c.close();
   }

   @Override
   public final void configure() {
      super.configure();
      
      this.setAxisTitleRes(1, R.string.chart_axis_graph_date);
      this.setAxisTitleRes(2, R.string.chart_axis_graph_duration);
      this.setAxisFormatter(1, new ChartLegendFormatter(this.settings));
      this.setAxisFormatter(2, new ValueFormatter(19));
      this.setAxisScale(1, new TimeAxisBase(this.settings));
      this.setAxisScale(2, new ChartAxisFormatter(6));
   }
}
