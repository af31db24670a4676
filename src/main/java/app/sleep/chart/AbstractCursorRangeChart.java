/*
 * Describes a line chart whose period runs from a timestamp read off a cursor row up to the moment
 * that row is read, instead of the x-axis range that BaseSleepChart reports.
 */
package app.sleep.chart;

import android.content.Context;
import android.database.Cursor;

import java.util.Calendar;

import app.sleep.SettingsStore;

public abstract class AbstractCursorRangeChart extends BaseSleepChart {
   public long startMillis;
   public long endMillis;
   
   public AbstractCursorRangeChart(Context context, SettingsStore settings) {
      super(context, settings);
   }
   
   /**
    * The cursor must already be on a row. The column holds seconds, so 1700 becomes 1700000 ms.
    * getColumnIndexOrThrow throws if the column is missing.
    */
   public final void loadRange(Cursor cursor, String columnName) {
      int lowerBoundIndex = cursor.getColumnIndexOrThrow(columnName);
      this.startMillis = cursor.getLong(lowerBoundIndex) * 1000L;
      this.endMillis = Calendar.getInstance().getTimeInMillis();
   }
   
   @Override
   public long getPeriodLowerBound() {
      return this.startMillis;
   }
   
   @Override
   public long getPeriodUpperBound() {
      return this.endMillis;
   }
   
}
