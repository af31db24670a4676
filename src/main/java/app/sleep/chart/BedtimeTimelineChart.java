/*
 * Plots the time of day of each type-0 bedtime against its date, splitting weekend nights from
 * weekday nights. Each row's bedtime, or its sleep time when bedtime is null, is turned into
 * minutes since midnight plus one day for times before noon, and into a date that moves back a day
 * for those same times. Weekend points go to series 1 and the others to series 2, and each series
 * needs at least two points. If either series has data, series 3 draws the target bedtime as a
 * flat line across the full date span of all rows.
 */
package app.sleep.chart;

import legend.ChartLegendFormatter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.sleep.R;
import app.sleep.IconResolver;
import app.sleep.SettingsStore;
import app.sleep.SleepContract;
import app.sleep.SleepUtils;
import chart.Point;
import app.data.ChartDataReader;
import util.StringBuilders;

public class BedtimeTimelineChart extends BaseSleepChart {
   public BedtimeTimelineChart(Context context, SettingsStore settings) {
      super(context, settings);
   }

   @Override
   public final void loadData(int period, ChartDataReader reader) {
      Context context = this.getContext().getApplicationContext();
      ContentResolver resolver = this.getContext().getContentResolver();
      String[] projection = new String[] { "bedtime", "sleep" };
      // Rows without a bedtime are kept here, unlike in the duration chart; the loop falls back to
      // their sleep time.
      StringBuilder where = new StringBuilder("type=0");
      if(period != 0) {
         where.append(" AND ").append(SleepContract.getWakeAfterClause(period));
      }
      
      Cursor c = resolver.query(SleepContract.getHistoryUri(context), projection, where.toString(), null, "datetime(sleep, 'unixepoch') ASC");
      // If the query returns no cursor, the method returns before the reader is given anything.
      if(c == null) return;
      reader.begin(c);
      
      if(c.moveToFirst()) {
         List<Point> positiveList = new ArrayList();
         List<Point> negativeList = new ArrayList();
         int bedtimeIndex = c.getColumnIndex("bedtime");
         int sleepIndex = c.getColumnIndex("sleep");
         Set<Integer> weekendDays = new HashSet();
         HashSet<Integer> weekendDaysPref = new HashSet();
         SettingsStore settings = this.settings;
         // weekendDaysPref holds the stored day numbers, and weekendDays receives them converted
         // to Calendar.DAY_OF_WEEK values from 1 to 7.
         IconResolver.loadWeekendDays(settings, weekendDaysPref);
         Iterator<Integer> i = weekendDaysPref.iterator();

         // Stored days are shifted back by one, with 0 wrapping to 7
         while(i.hasNext()) {
            int d = i.next();
            d -= 1;
            if(d == 0) {
               d = 7;
            }

            // For example, a stored 2 becomes 1 and a stored 1 becomes 7.
            weekendDays.add(d);
         }

         Calendar bedtime = Calendar.getInstance();
         long minTime = Long.MAX_VALUE;
         long maxTime = Long.MIN_VALUE;
         
         do {
            reader.readRow(c);
            
            // A session with no bedtime is placed by its sleep time instead.
            if(!c.isNull(bedtimeIndex)) {
               SleepUtils.setCalendarFromCursor(c, bedtimeIndex, 1000L, bedtime);
            }
            else {
               SleepUtils.setCalendarFromCursor(c, sleepIndex, 1000L, bedtime);
            }
            
            int hour = bedtime.get(Calendar.HOUR_OF_DAY);
            int min = bedtime.get(Calendar.MINUTE);
            
            // Adding 24 keeps after-midnight times above the evening ones: 01:30 becomes 25*60+30
            // = 1530 minutes, which is above 23:00 at 1380.
            if(hour < 12) hour += 24;

            int weekday = bedtime.get(Calendar.DAY_OF_WEEK);

            // A bedtime before noon belongs to the previous day
            if (bedtime.get(Calendar.HOUR_OF_DAY) < 12) {
               --weekday;
               if (weekday == 0) {
                  weekday = 7;
               }
            }

            SleepUtils.resetCalendarFields(bedtime, Calendar.HOUR_OF_DAY, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.MINUTE);
            SleepUtils.resetCalendarFields(bedtime, Calendar.SECOND, Calendar.SECOND, Calendar.MILLISECOND, Calendar.MILLISECOND);

            // For a bedtime at 01:30 on a Sunday, DAY_OF_WEEK is 1, so weekday wraps to 7. Because
            // 7 no longer matches the bedtime's day, the date moves back to Saturday, and the
            // point lands on the evening it started.
            if (weekday != bedtime.get(Calendar.DAY_OF_WEEK)) {
               bedtime.add(Calendar.DAY_OF_YEAR, -1);
            }

            long date = bedtime.getTimeInMillis();

            // The test uses the adjusted weekday, so that 01:30 Sunday bedtime counts as Saturday
            // night.
            if(weekendDays.contains(weekday)) {
               negativeList.add(new Point(date, hour * 60 + min));
            }
            else {
               positiveList.add(new Point(date, hour * 60 + min));
            }
            
            // minTime and maxTime span both lists, so the target line covers every plotted date,
            // weekend or not.
            if(date > maxTime) {
               maxTime = date;
            }
            
            if(date < minTime) {
               minTime = date;
            }
         }
         while(c.moveToNext());
         
         boolean hasData = false;
         // Each series is filled only if it has at least two points; otherwise it stays disabled
         // from configure.
         if(negativeList.size() >= 2) {
            this.setEnabled(1, true);
            this.setSeriesColor(1, Color.CYAN);
            this.setSeriesShape(1, 3);
            this.setPoints(1, negativeList.toArray(new Point[0]));
            hasData = true;
         }
         
         if(positiveList.size() >= 2) {
            this.setEnabled(2, true);
            this.setSeriesColor(2, Color.GREEN);
            this.setSeriesShape(2, 1);
            this.setPoints(2, positiveList.toArray(new Point[0]));
            // 8.64E7 ms is one day, the same marker size configure gives series 1.
            this.setMarkerSize(2, 8.64E7F);
            
            // Series 1 got these display preferences from configure; series 2 needs them set here.
            this.setShowMean(2, this.settings.prefs.getBoolean("GraphShowMean", true));
            this.setShowStdDev(2, settings.prefs.getBoolean("GraphShowStandardDeviation", true));
            this.setShowLines(2, settings.prefs.getBoolean("GraphLinesBetweenPoints", false));
            this.setShowMarkers(2, !settings.prefs.getBoolean("GraphLinesBetweenPoints", false));
            this.series[StringBuilders.ordinal(2)].showRegression = settings.prefs.getBoolean("GraphShowTrend", true);
            hasData = true;
         }
         
         if(hasData) {
            // The default 1370 minutes is 22:50. A target before noon gets the same one-day shift
            // as the points, so 30 (00:30) becomes 1470.
            int targetTime = this.settings.prefs.getInt("RecordTypicalBedtimeMinutes", 1370);
            if(targetTime < 720) {
               targetTime += 1440;
            }
            
            // The target line is shown only if the preference allows it, and it is drawn as a line
            // without markers.
            this.setEnabled(3, this.settings.prefs.getBoolean("GraphShowTarget", true));
            this.setSeriesColor(3, Color.RED);
            this.setMarkersOnTop(3);
            this.setShowMean(3, false);
            this.setShowStdDev(3, false);
            this.setShowLines(3, true);
            this.setShowMarkers(3, false);
            this.setPoints(3, new Point[]{new Point(minTime, (double)targetTime), new Point(maxTime, (double)targetTime)});
         }
      }
      
      c.close();
   }

   @Override
   public final void configure() {
      super.configure();

      this.setAxisTitleRes(1, R.string.chart_axis_graph_date);
      this.setAxisTitleRes(2, R.string.chart_axis_graph_bedtime_timeline);
      this.setAxisFormatter(1, new ChartLegendFormatter(this.settings));
      this.setAxisFormatter(2, new ChartDataReader(this.getContext()));
      this.setAxisScale(1, new TimeAxisBase(this.settings));
      this.setAxisScale(2, new ChartAxisFormatter(6));
   }
}
