/*
 * Draws a histogram of how many type-0 sessions lasted each whole number of hours. loadData reads
 * sleep, wake and holes in sleep order and subtracts holes from each session's minutes. It floors
 * the result to hours, counts one per session into a bar per hour, and then trims empty hours from
 * both ends. configure sets the full bar width, the axis titles, the formatters and the scales.
 */
package app.sleep.chart;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;

import app.data.ChartDataReader;
import app.sleep.IntPair;
import app.sleep.RuleList;
import app.sleep.SettingsStore;
import app.sleep.SleepContract;
import app.sleep.SleepUtils;
import chart.BarData;
import util.StringBuilders;
import values.ValueFormatter;

public class SleepHourGraph extends BaseGraphView
{

  public SleepHourGraph(Context context, SettingsStore settings)
  {
    super(context, settings);
  }

  @Override
  public final void loadData(int offset, ChartDataReader chartDataReader) {
    String[] projection;
    Cursor c;
    Uri uri;
    ContentResolver resolver;

    resolver = getContext().getContentResolver();
    uri = SleepContract.getHistoryUri(getContext().getApplicationContext());
    projection = new String[3];
    projection[0] = "sleep";
    projection[1] = "wake";
    projection[2] = "holes";
    // The query matches the other graphs: type 0, limited by the wake-after clause only when
    // offset is non-zero, sorted by sleep time.
    c = resolver.query(uri,
        projection,
          ((new StringBuilder("type=")).append("0")).toString()
            + ((offset != 0) ? (" AND " + SleepContract.getWakeAfterClause(offset)) : ""),
        null,
        ((StringBuilder) ((new StringBuilder("datetime(sleep, 'unixepoch')")).append(" ASC"))).toString());

    chartDataReader.begin(c);
    Calendar calendar = Calendar.getInstance();

    SettingsStore settingsStore = this.settings;
    String fmt = settingsStore.prefs.getString("GraphDateFormat", "M/d/yy");
    String title = getContext().getResources().getString(2131886208);
    if (c.moveToFirst()) {
      // The first row's wake, in seconds, becomes the period start in milliseconds; the end is the
      // current time.
      this.periodLowerBound = c.getLong(c.getColumnIndex("wake")) * 1000L;
      this.periodUpperBound = calendar.getTimeInMillis();
      StringBuilder subtitleBuilder = StringBuilders.start(title, " (");
      SleepUtils.appendFormattedDate(fmt, this.periodLowerBound, subtitleBuilder, " - ");
      title = SleepUtils.buildFormattedDate(fmt, this.periodUpperBound, subtitleBuilder, ")");
    } else if (offset != 0) {
      this.periodLowerBound = SleepContract.getDayStartCalendar(offset).getTimeInMillis();
      this.periodUpperBound = calendar.getTimeInMillis();
      StringBuilder subtitleBuilder = StringBuilders.start(title, " (");
      SleepUtils.appendFormattedDate(fmt, this.periodLowerBound, subtitleBuilder, " - ");
      title = SleepUtils.buildFormattedDate(fmt, this.periodUpperBound, subtitleBuilder, ")");
    }
    setAxisTitleText(title, 2);
    if (c.moveToFirst()) {
      ArrayList<BarData> bars = new ArrayList<BarData>();
      // Buckets 0 to 24 exist up front, and each bar's x equals its hour, so removing bars later
      // does not shift the rest.
      for (int i = 0; i <= 24; i++) {
        bars.add(new BarData(i, 0.0, 0.0));
      }
      int sleepColumnIndex = c.getColumnIndex("sleep");
      int wakeColumnIndex = c.getColumnIndex("wake");
      int holesColumnIndex = c.getColumnIndex("holes");

      RuleList ruleList = new RuleList(1);
      do {
        chartDataReader.readRow(c);
        long sleepDuration = (c.getLong(wakeColumnIndex) - c.getLong(sleepColumnIndex)) / 60L;
        ruleList.parse(c.getString(holesColumnIndex));
        for (int holeIndex = 0; holeIndex < ruleList.items.size(); holeIndex++) {
          IntPair item = ruleList.getItem(holeIndex);
          sleepDuration -= (long) (item.second - item.first);
        }
        // Integer division floors, so 479 minutes counts as hour 7 and 480 as hour 8.
        int hour = (int) (sleepDuration / 60L);
        // Adds buckets for sessions of 25 hours or more, so get(hour) always finds a bar.
        while (bars.size() <= hour) {
          bars.add(new BarData(bars.size(), 0.0, 0.0));
        }

        BarData td = bars.get(hour);
        if (td != null) {
          td.to += 1.0d;
        }
      } while (c.moveToNext());

      // Drop empty hours at both ends.
      for (int i = 0; i < bars.size(); ) {
        // Since every session added one to some bucket, at least one bar survives both trims.
        if (bars.get(i).to > 0.0d) {
          break;
        }
        bars.remove(i);
      }
      // i is reset to the new last index on every pass, so the trailing trim keeps going until a
      // non-empty bar is found.
      for (int i = bars.size() - 1; i >= 0; i = bars.size() - 1) {
        if (bars.get(i).to > 0.0d) {
          break;
        }
        bars.remove(i);
      }
      setBars(bars);
    }
    c.close();
  }

  @Override
  public final void configure()
  {
    // A width of 1.0 makes adjacent hour bars touch, as in a histogram.
    setBarWidth(1.0d);
    setAxisTitleRes(1, 2131886209);
    setAxisTitleRes(2, 2131886208);
    setAxisFormatter(1, new ValueFormatter(22));
    setAxisFormatter(2, new ValueFormatter(22));
    setAxisScale(1, new ChartAxisFormatter(1));
    setAxisScale(2, new ChartAxisFormatter(2));
  }
}
