/*
 * Builds a pie chart of sleep records by their type, with a title that states the period covered.
 * loadData first sets the period bounds from the oldest row's wake time, or from the period start
 * when there are no rows, and then formats the title from them. It then counts the rows per type
 * and turns each count into a wedge whose fraction is its share of all rows.
 */
package app.sleep.chart;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;

import app.data.ChartDataReader;
import app.sleep.R;
import app.sleep.SettingsStore;
import app.sleep.SleepContract;
import app.sleep.SleepUtils;
import chart.PieWedge;
import util.StringBuilders;

public class WakeTypePieChart extends AbstractRangedChart {
   public WakeTypePieChart(Context context, SettingsStore settings) {
      super(context, settings);
   }

   @Override
   public final void loadData(int period, ChartDataReader reader) {
      Context context = this.getContext().getApplicationContext();
      ContentResolver resolver = this.getContext().getContentResolver();
      String[] projection = new String[] { "wake", "type" };
      
      // There is no type filter here. A non-zero period keeps the rows that wake on or after the
      // period start. Ascending order makes the first row the oldest sleep.
      Cursor c = resolver.query(SleepContract.getHistoryUri(context), projection, SleepContract.getWakeAfterClause(period), null, "datetime(sleep, 'unixepoch') ASC");
      if(c == null) {
         return;
      }
      reader.begin(c);
      Calendar cal = Calendar.getInstance();
      SettingsStore settings = this.settings;
      // The pattern defaults to M/d/yy and is used for both dates in the title.
      String dateFormat = settings.prefs.getString("GraphDateFormat", "M/d/yy");
      String label = this.getContext().getResources().getString(R.string.chart_pie_awaketimetitle);
      
      boolean foundFirstDate = false;
      if(c.moveToFirst()) {
         int dateIndex = c.getColumnIndex("wake");
         // The oldest row's wake time in seconds becomes the lower bound in milliseconds, and the
         // upper bound is the moment of loading.
         this.lowerBound = c.getLong(dateIndex) * 1000L;
         this.upperBound = cal.getTimeInMillis();
         foundFirstDate = true;
      }
      else if(period != 0) {
         this.lowerBound = SleepContract.getDayStartCalendar(period).getTimeInMillis();
         this.upperBound = cal.getTimeInMillis();
         foundFirstDate = true;
      }
      
      if(foundFirstDate) {
         StringBuilder labelBuilder = StringBuilders.start(label, " (");
         SleepUtils.appendFormattedDate(dateFormat, this.lowerBound, labelBuilder, " - ");
         // The finished title reads label (lower - upper), with both dates in the chosen pattern.
         label = SleepUtils.buildFormattedDate(dateFormat, this.upperBound, labelBuilder, ")");   
      }
      
      this.setTitle(label);
      
      // The cursor is moved back to the first row, because only the bounds were read on the
      // earlier pass.
      if(c.moveToFirst()) {
            int typeIndex = c.getColumnIndex("type");

            // There is one counter for each entry of values(2), and the wedges come out in that
            // same order.
            int typeCount = StringBuilders.values(2).length;
            long[] types = new long[typeCount];
            long count = 0L;
            do {
               reader.readRow(c);
               // The stored type is used as an index into values(2), so it must lie within
               // that array's range.
               ++types[StringBuilders.ordinal(StringBuilders.values(2)[c.getInt(typeIndex)])];
               ++count;
            }
            while(c.moveToNext());
            
            if(count > 0L) {
               ArrayList<PieWedge> wedges = new ArrayList<>(typeCount);
               
               for(int i = 0; i < typeCount; i++) {
                  PieWedge wedge = new PieWedge();
                  // Each wedge is its share of all rows: 3 rows of one type out of 4 give 0.75,
                  // and the other type gives 0.25.
                  wedge.fraction = (float)((double)types[i] / (double)count);
                  // Index 1 is labeled as missed sleeps, and every other index as time awake.
                  wedge.label = this.getContext().getResources().getString(i == 1 ? R.string.chart_pie_missedsleeps : R.string.chart_pie_userawake);
                  wedges.add(wedge);
               }

               this.setWedges(wedges);
            }
         }
      
      c.close();
   }
}
