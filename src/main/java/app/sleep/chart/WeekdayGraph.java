/*
 * Charts sleep per weekday from type-0 sessions. Each session's minutes after holes are counted on
 * the day it began, except that a start before noon counts for the previous day. The days are then
 * rotated so the first workday is position 0. For each day with sessions, loadData adds a max bar,
 * an average bar and a min bar, plus an optional target line spanning the axis. configure fixes
 * the axes: weekday positions on axis 1 and minutes on axis 2.
 */
package app.sleep.chart;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;

import app.data.ChartDataReader;
import app.sleep.IconResolver;
import app.sleep.IntPair;
import app.sleep.RuleList;
import app.sleep.SettingsStore;
import app.sleep.SleepContract;
import app.sleep.SleepUtils;
import chart.Axis;
import chart.BarChartView;
import chart.BarData;
import chart.BarSpacing;
import labels.HourLabels;
import util.StringBuilders;
import values.ValueFormatter;

public class WeekdayGraph extends BaseGraphView
{
  /**
   * The min and max paints style the narrow and wide outer bars drawn for each day's shortest and
   * longest session.
   */
  public final Paint minFill;
  public final Paint minStroke;
  public final Paint maxFill;
  public final Paint maxStroke;

  public WeekdayGraph(Context context, SettingsStore settings)
  {
    super(context, settings);
    this.minFill = new Paint();
    BarChartView.stylePaintFill(this.minFill, -256);
    this.minStroke = new Paint();
    BarChartView.stylePaintStroke(this.minStroke, -256);
    this.maxFill = new Paint();
    BarChartView.stylePaintFill(this.maxFill, -16776961);
    this.maxStroke = new Paint();
    BarChartView.stylePaintStroke(this.maxStroke, -16776961);
  }

  @Override
  public final void configure()
  {
    setBarWidth(0.6);
    setAxisTitleRes(1, 2131886201);
    setAxisTitleRes(2, 2131886219);
    setAxisFormatter(1, new HourLabels(this.settings));
    setAxisFormatter(2, new ValueFormatter(19));
    setAxisScale(1, new ChartAxisFormatter(0));
    setAxisScale(2, new ChartAxisFormatter(6));
  }

@Override
public final void loadData(int offset, ChartDataReader chartDataReader)
{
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
    // The query takes type-0 rows only, adding the wake-after clause when offset is non-zero.
    c = resolver.query(uri,
        projection,
          ((new StringBuilder("type=")).append("0")).toString()
            + ((offset != 0) ? (" AND " + SleepContract.getWakeAfterClause(offset)) : ""),
        null,
        ((StringBuilder) ((new StringBuilder("datetime(sleep, 'unixepoch')")).append(" ASC"))).toString());
    if (c == null) {
        return;
    }
    chartDataReader.begin(c);
    Calendar calendar = Calendar.getInstance();

    SettingsStore settingsStore = this.settings;
    SharedPreferences prefs = settingsStore.prefs;
    String fmt = prefs.getString("GraphDateFormat", "M/d/yy");

    String title = getContext().getResources().getString(2131886201);
    if (c.moveToFirst()) {
      this.periodLowerBound = c.getLong(c.getColumnIndexOrThrow("wake")) * 1000L;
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
    // The period title goes on axis 1.
    setAxisTitleText(title, 1);
    if (c.moveToFirst()) {
      ArrayList<BarData> bars = new ArrayList<BarData>();
      // One entry per weekday position. Starting min at MAX_VALUE and max at MIN_VALUE lets the
      // first session set both.
      DayTotals[] days = new DayTotals[7];
      for (int i = 0; i < 7; i++) {
        DayTotals d = new DayTotals();
        d.totalMinutes = 0L;
        d.count = 0;
        d.minMinutes = Integer.MAX_VALUE;
        d.maxMinutes = Integer.MIN_VALUE;
        d.dayIndex = i;
        days[i] = d;
      }
      int sleepColumnIndex = c.getColumnIndex("sleep");
      int wakeColumnIndex = c.getColumnIndex("wake");
      int holesColumnIndex = c.getColumnIndex("holes");

      // firstDay is used as a Calendar day number from 1 to 7 in the rotation below.
      int firstDay = IconResolver.getFirstWorkday(settingsStore);
      RuleList ruleList = new RuleList(1);
      Calendar sleepCalendar = Calendar.getInstance();

      do {
        chartDataReader.readRow(c);

        // Whole minutes of sleep, truncated, with each hole's span subtracted.
        int sleepDuration = (int) ((c.getLong(wakeColumnIndex) - c.getLong(sleepColumnIndex)) / 60L);
        ruleList.parse(c.getString(holesColumnIndex));
        for (int i = 0; i < ruleList.items.size(); i++) {
          IntPair interval = ruleList.getItem(i);
          sleepDuration -= interval.second - interval.first;
        }

        SleepUtils.setCalendarFromCursor(c, sleepColumnIndex, 1000L, sleepCalendar);
        int dayOfWeek = sleepCalendar.get(Calendar.DAY_OF_WEEK);
        // Sleep that starts before noon counts towards the previous day.
        if (sleepCalendar.get(Calendar.HOUR_OF_DAY) < 12) {
          dayOfWeek--;
          if (dayOfWeek == 0) {
            dayOfWeek = 7;
          }
        }
        int dayIndex;
        // This rotates the day so firstDay lands at index 0. With firstDay 2, Saturday (7) maps to
        // 5 and Sunday (1) maps to 1 + 5 = 6.
        if (dayOfWeek >= firstDay) {
          dayIndex = dayOfWeek - firstDay;
        } else {
          dayIndex = dayOfWeek + (7 - firstDay);
        }
        DayTotals day = days[dayIndex];
        day.count++;
        day.totalMinutes += (long) sleepDuration;
        if (sleepDuration > day.maxMinutes) {
          day.maxMinutes = sleepDuration;
        }
        if (sleepDuration < day.minMinutes) {
          day.minMinutes = sleepDuration;
        }
      } while (c.moveToNext());

      // The target line is added only if at least one day has sessions.
      if (prefs.getBoolean("GraphShowTarget", true)) {
        if (days[0].count > 0 || days[1].count > 0 || days[2].count > 0 || days[3].count > 0 || days[4].count > 0 || days[5].count > 0 || days[6].count > 0) {
          int targetSleepMinutes = prefs.getInt("TargetMinutes", 480);
          Axis axisBase = this.axes[0].scale;
          double xValueLeft = axisBase.min;
          // Half the axis range, so the line centered at min + half spans the whole axis. It sits
          // from the target minus 1 to the target plus 1, e.g. 479 to 481 with the default.
          double halfBarWidth = (axisBase.max - xValueLeft) * 0.5;

          BarSpacing barSpacing = new BarSpacing(halfBarWidth, halfBarWidth);

          Paint barPaint = new Paint();
          BarChartView.stylePaintFill(barPaint, -65536);
          Paint borderPaint = new Paint();
          BarChartView.stylePaintStroke(borderPaint, -65536);

          bars.add(new BarData(xValueLeft + halfBarWidth, (double) (targetSleepMinutes - 1), (double) (targetSleepMinutes + 1), barSpacing, barPaint, borderPaint));
        }
      }
      for (DayTotals day : days) {
        if (day.count > 0) {
          // The average is truncated, so 400, 420 and 431 give 1251 / 3 = 417.
          int avgMinutes = (int) (day.totalMinutes / day.count);
          // The max and min bars are skipped when they equal the average, so the same bar is not
          // drawn twice; with a single session only the average bar shows.
          if (day.maxMinutes != avgMinutes) {
            // The max bar uses the widest spacing (0.4) and the min bar the narrowest (0.2), so
            // both stay visible around the default-width average bar.
            BarSpacing outerMaxSpacing = new BarSpacing(0.4, 0.4);
            bars.add(new BarData(day.dayIndex, 0.0, day.maxMinutes, outerMaxSpacing, this.maxFill, this.maxStroke));
          }
          bars.add(new BarData(day.dayIndex, 0.0, avgMinutes));
          if (day.minMinutes != avgMinutes) {
            BarSpacing outerMinSpacing = new BarSpacing(0.2, 0.2);
            bars.add(new BarData(day.dayIndex, 0.0, day.minMinutes, outerMinSpacing, this.minFill, this.minStroke));
          }
        }
      }
      setBars(bars);
    }
    c.close();
}
}
