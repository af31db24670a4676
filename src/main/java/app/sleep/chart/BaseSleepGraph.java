/*
 * Compares sleep sessions across groups. loadData reads every type-0 history row, optionally
 * limited to the offset's period, in sleep order. For each row it works out minutes asleep and
 * minutes from bedtime to sleep, then passes them both to the subclass's addSession and to
 * allStats. After the rows, prepareGroups supplies sortedGroups, which is cut to ten entries and
 * finished. The groups are then drawn as bars measured against labeledStats' averages, with
 * optional deviation and target markers. configure must run before loadData, because it creates
 * dataSet, allStats and labeledStats, all of which loadData dereferences.
 */
package app.sleep.chart;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Locale;

import app.sleep.IntPair;
import app.sleep.RuleList;
import app.sleep.SettingsStore;
import app.sleep.SleepContract;
import app.sleep.SleepUtils;
import chart.Axis;
import chart.BarAnchor;
import chart.BarChartView;
import chart.BarData;
import chart.BarSpacing;
import app.data.ChartDataReader;
import legend.DataSet;
import util.StringBuilders;
import values.ValueFormatter;

public abstract class BaseSleepGraph extends BaseGraphView
{

  /**
   * titleResId is the string resource that starts the period title. groupColumn is the extra
   * history column whose value is handed to addSession as each session's group key.
   */
  public final int titleResId;
  public final String groupColumn;

  /**
   * One paint pair shared by every wake bar in loadData; both are styled with the same color in
   * the constructor.
   */
  public final Paint fillPaint;
  public final Paint strokePaint;
  public DataSet dataSet;

  /**
   * allStats receives every session in loadData. labeledStats gives the averages that all group
   * bars are measured from, and the figures in the summary title.
   */
  public SleepStats allStats;
  public SleepStats labeledStats;
  /**
   * Holds SleepStats objects built by the subclass; loadData trims it to ten and hands it to
   * dataSet for the group axis.
   */
  public ArrayList sortedGroups;

  public BaseSleepGraph(int titleResId, String groupColumn, Context context, SettingsStore settings)
  {
    super(context, settings);
    this.titleResId = titleResId;
    this.groupColumn = groupColumn;
    this.fillPaint = new Paint();
    BarChartView.stylePaintFill(this.fillPaint, -16776961);
    this.strokePaint = new Paint();
    BarChartView.stylePaintStroke(this.strokePaint, -16776961);
  }

  @Override
  public final void loadData(int offset, ChartDataReader chartDataReader)
  {
    String[] projection;
    Cursor c;
    Uri uri;
    long endTime;
    ContentResolver resolver;

    resolver = getContext().getContentResolver();
    uri = SleepContract.getHistoryUri(getContext().getApplicationContext());
    projection = new String[5];
    projection[0] = "bedtime";
    projection[1] = "sleep";
    projection[2] = "wake";
    projection[3] = "holes";
    // The group column is projected last and is read by name, so any column name the subclass
    // passes works.
    projection[4] = this.groupColumn;
    // The selection is "type=0", joined with the wake-after clause only when offset is non-zero.
    // The sort on sleep time makes the first row the earliest session, which fixes the period's
    // lower bound.
    c = resolver.query(uri,
        projection,
        ((new StringBuilder("type=")).append("0")).toString()
            + ((offset != 0) ? (" AND " + SleepContract.getWakeAfterClause(offset)) : ""),
        null,
        ((StringBuilder) ((new StringBuilder("datetime(sleep, 'unixepoch')")).append(" ASC"))).toString());
    // With no cursor, nothing is drawn and the title is left untouched.
    if (c == null) {
      return;
    }
    chartDataReader.begin(c);
    endTime = System.currentTimeMillis();
    SettingsStore settingsStore = this.settings;
    SharedPreferences prefs = settingsStore.prefs;
    String fmt = prefs.getString("GraphDateFormat", "M/d/yy");
    String title = getContext().getResources().getString(this.titleResId);
    if (c.moveToFirst()) {
      // wake is stored in epoch seconds, so it is multiplied by 1000 to match the millisecond end
      // time. The title becomes "Title (start - end)".
      this.periodLowerBound = c.getLong(c.getColumnIndexOrThrow("wake")) * 1000L;
      this.periodUpperBound = endTime;
      StringBuilder subtitleBuilder = StringBuilders.start(title, " (");
      SleepUtils.appendFormattedDate(fmt, this.periodLowerBound, subtitleBuilder, " - ");
      title = SleepUtils.buildFormattedDate(fmt, this.periodUpperBound, subtitleBuilder, ")");
    } else if (offset != 0) {
      this.periodLowerBound = SleepContract.getDayStartCalendar(offset).getTimeInMillis();
      this.periodUpperBound = endTime;
      StringBuilder subtitleBuilder = StringBuilders.start(title, " (");
      SleepUtils.appendFormattedDate(fmt, this.periodLowerBound, subtitleBuilder, " - ");
      title = SleepUtils.buildFormattedDate(fmt, this.periodUpperBound, subtitleBuilder, ")");
    }
    boolean isLandscape = isLandscape();
    // The period title goes on axis 1 in landscape and axis 2 otherwise, the same axis configure
    // picks as x.
    this.setAxisTitleText(title, isLandscape ? 1 : 2);
    if (c.moveToFirst()) {
      int firstSleepColumnIndex = c.getColumnIndex("bedtime");
      int sleepColumnIndex = c.getColumnIndex("sleep");
      int wakeColumnIndex = c.getColumnIndex("wake");
      int holesColumnIndex = c.getColumnIndex("holes");
      int groupColumnIndex = c.getColumnIndex(this.groupColumn);

      RuleList ruleList = new RuleList(1);
      do {
        chartDataReader.readRow(c);
        long firstSleepEpoch;
        if (!c.isNull(firstSleepColumnIndex)) {
          firstSleepEpoch = c.getLong(firstSleepColumnIndex);
        } else {
          // -1 marks a session with no bedtime, and it makes firstSleepDuration -1 as well.
          firstSleepEpoch = -1L;
        }
        long sleepEpoch = c.getLong(sleepColumnIndex);
        long wakeEpoch = c.getLong(wakeColumnIndex);
        ruleList.parse(c.getString(holesColumnIndex));
        // The seconds difference divided by 60 gives whole minutes, truncated; each hole's span
        // (second minus first) is then subtracted. For example, a 28800 s session is 480 minutes,
        // and a hole from 30 to 45 leaves 465.
        int sleepDuration = (int) ((wakeEpoch - sleepEpoch) / 60L);
        for (int holeIndex = 0; holeIndex < ruleList.items.size(); holeIndex++) {
          IntPair item = ruleList.getItem(holeIndex);
          sleepDuration -= item.second - item.first;
        }
        // Minutes from bedtime to falling asleep, e.g. 1200 s gives 20, or -1 when bedtime was
        // null.
        int firstSleepDuration = (firstSleepEpoch != -1L) ? ((int) ((sleepEpoch - firstSleepEpoch) / 60L)) : -1;
        addSession(sleepDuration, firstSleepDuration, c.getString(groupColumnIndex));

        SleepStats stats = this.allStats;
        stats.add(sleepDuration, firstSleepDuration);

      } while (c.moveToNext());
      this.prepareGroups();
      // Removes from the tail, so only the first ten groups in sortedGroups' order are kept.
      while (this.sortedGroups.size() > 10) {
        ArrayList sortGroups = this.sortedGroups;
        sortGroups.remove(sortGroups.size() - 1);
      }
      SleepStats overallStats = this.labeledStats;
      overallStats.finish();
      java.util.Iterator sleepStatsIterator = this.sortedGroups.iterator();
      while (sleepStatsIterator.hasNext()) {
        SleepStats stats = (SleepStats) sleepStatsIterator.next();
        stats.finish();
      }
      dataSet.groups = this.sortedGroups;

      ArrayList<BarData> bars = new ArrayList<BarData>((this.sortedGroups.size() * 6) + 3);
      int averageSleep = 0;
      // Both averages fall back to 0 when their count is zero, which avoids dividing by zero.
      if (overallStats.sleepCount > 0) {
        averageSleep = (int) (overallStats.sleepSum / overallStats.sleepCount);
      }
      int averageLatency = 0;
      if (overallStats.wakeCount > 0) {
        averageLatency = (int) (overallStats.wakeSum / overallStats.wakeCount);
      }
      int groupCount = this.sortedGroups.size();
      double groupLeft = -0.5;
      // groupWidth works out to groupCount / 2, so the shared bars span every group slot. For 4
      // groups it is (3 + 0.5 + 0.5) * 0.5 = 2, giving axis = 1.5, a span of -0.5 to 3.5, covering
      // group positions 0 to 3 with half a slot on each side.
      double groupWidth = (groupCount - 1.0 + 0.5 - groupLeft) * 0.5;

      if (this.labeledStats.sleepCount > 0) {
        int lines = isLandscape ? 2 : 1;
        Resources resources = getResources();
        String sleepGroup = this.labeledStats.name;
        Locale locale = Locale.US;
        // Minutes are shown as hours:minutes, so 455 becomes "7:35".
        String sleepText = String.format(locale, "%d:%02d",
            Integer.valueOf(averageSleep / 60), Integer.valueOf(averageSleep % 60));
        String latencyText = String.format(locale, "%d:%02d",
            Integer.valueOf(averageLatency / 60), Integer.valueOf(averageLatency % 60));
        // lines serves as the axis number here, so the summary goes on the axis opposite the
        // period title: 2 in landscape, 1 in portrait.
        setAxisTitleText(resources.getString(2131886211, sleepGroup, sleepText, latencyText), lines);
      }
      double axis = groupLeft + groupWidth;
      BarSpacing barSpacing = new BarSpacing(groupWidth, groupWidth);

      Paint baselinePaint = new Paint();
      BarChartView.stylePaintFill(baselinePaint, -3355444);
      Paint baselineStroke = new Paint();
      BarChartView.stylePaintStroke(baselineStroke, -3355444);

      // Group bars show differences from the averages, so this grey band from -1 to 1 marks zero
      // across all groups.
      bars.add(new BarData(axis, -1.0, 1.0, barSpacing, baselinePaint, baselineStroke));
      if (this.labeledStats.sleepCount > 0 && prefs.getBoolean("GraphShowStandardDeviation", true)) {
        // Alpha is divided by 16, and each color channel becomes 1/4 + 1/16 = 5/16 of its value,
        // so a channel of 255 gives 63 + 15 = 78.
        int borderColor = Color.argb(Color.alpha(-16711936) >> 4, (Color.red(-16711936) >> 2) + (Color.red(-16711936) >> 4), (Color.green(-16711936) >> 2) + (Color.green(-16711936) >> 4), (Color.blue(-16711936) >> 2) + (Color.blue(-16711936) >> 4));
        int sleepStdDev = this.labeledStats.sleepDeviation;
        BarSpacing sdBarSpacing = new BarSpacing(groupWidth, groupWidth);
        Paint barPaint = new Paint();
        BarChartView.stylePaintFill(barPaint, borderColor);
        Paint borderPaint = new Paint();
        BarChartView.stylePaintStroke(borderPaint, borderColor);
        // A band from minus to plus the labeled sleep deviation, centered on zero, showing the
        // overall spread behind the group bars.
        bars.add(new BarData(axis, -sleepStdDev, sleepStdDev, sdBarSpacing, barPaint, borderPaint));
      }
      if (this.labeledStats.wakeCount > 0 && prefs.getBoolean("GraphShowStandardDeviation", true)) {
        int wakeBarColor = Color.argb(Color.alpha(-16776961) >> 4, (Color.red(-16776961) >> 2) + (Color.red(-16776961) >> 4), (Color.green(-16776961) >> 2) + (Color.green(-16776961) >> 4), (Color.blue(-16776961) >> 2) + (Color.blue(-16776961) >> 4));
        int wakeStdDev = this.labeledStats.wakeDeviation;
        BarSpacing wakeBarSpacing = new BarSpacing(groupWidth, groupWidth);
        Paint wakeBarPaint = new Paint();
        BarChartView.stylePaintFill(wakeBarPaint, wakeBarColor);
        Paint wakeBorderPaint = new Paint();
        BarChartView.stylePaintStroke(wakeBorderPaint, wakeBarColor);
        bars.add(new BarData(axis, -wakeStdDev, wakeStdDev, wakeBarSpacing, wakeBarPaint, wakeBorderPaint));
      }
      if (this.labeledStats.sleepCount > 0 && prefs.getBoolean("GraphShowTarget", true)) {
        // The target marker sits at the target minus the average, because the chart is relative to
        // the average. With the default 480 and an average of 455, it is drawn from 24 to 26.
        int targetOffset = prefs.getInt("TargetMinutes", 480) - averageSleep;
        BarSpacing targetBarSpacing = new BarSpacing(groupWidth, groupWidth);
        Paint targetBarPaint = new Paint();
        BarChartView.stylePaintFill(targetBarPaint, -65536);
        Paint targetBorderPaint = new Paint();
        BarChartView.stylePaintStroke(targetBorderPaint, -65536);
        bars.add(new BarData(axis, targetOffset - 1, targetOffset + 1, targetBarSpacing, targetBarPaint, targetBorderPaint));
      }

      java.util.Iterator groupIterator = this.sortedGroups.iterator();
      // val is each group's x position, its index in sortedGroups: 0, 1, 2 and so on.
      double val = 0.0;
      while (groupIterator.hasNext()) {
        SleepStats stats = (SleepStats) groupIterator.next();
        if (stats.sleepCount > 0) {
          // When deviations are shown, two 0.5-thick ticks mark diff plus and minus the deviation.
          // These are drawn slightly wider (0.35) than the 0.3 bar running from zero to the diff.
          double sleepDiff = stats.sleepSum / stats.sleepCount - averageSleep;
          if (prefs.getBoolean("GraphShowStandardDeviation", true)) {
            double st = sleepDiff + stats.sleepDeviation;
            BarSpacing inner = new BarSpacing(0.35, 0.35);
            bars.add(new BarData(val, st, st + 0.5, inner));
            st = sleepDiff - stats.sleepDeviation;
            inner = new BarSpacing(0.35, 0.35);
            bars.add(new BarData(val, st - 0.5, st, inner));
          }
          BarSpacing innerOuter = new BarSpacing(0.3, 0.3);
          bars.add(new BarData(val, 0.0, sleepDiff, innerOuter));
        }
        if (stats.wakeCount > 0) {
          // Wake figures are drawn the same way but narrower (0.25 ticks, 0.2 bar) and in
          // fillPaint. The bar's endpoints are given as diff to zero.
          double wakeDiff = stats.wakeSum / stats.wakeCount - averageLatency;
          if (prefs.getBoolean("GraphShowStandardDeviation", true)) {
            double st = wakeDiff + stats.wakeDeviation;
            BarSpacing inner = new BarSpacing(0.25, 0.25);
            bars.add(new BarData(val, st, st + 0.5, inner, fillPaint, strokePaint));
            st = wakeDiff - stats.wakeDeviation;
            inner = new BarSpacing(0.25, 0.25);
            bars.add(new BarData(val, st - 0.5, st, inner, fillPaint, strokePaint));
          }
          BarSpacing innerOuter = new BarSpacing(0.2, 0.2);
          bars.add(new BarData(val, wakeDiff, 0.0, innerOuter, fillPaint, strokePaint));
        }
        val += 1.0;
      }
      setBars(bars);
    }
    // Reached both with and without rows; only the null-cursor path returns without closing.
    c.close();
  }

  @Override
  public void configure()
  {
    int yAxis;
    int xAxis;
    // The x and y axes swap with orientation. The staggered labels, the dataSet formatter and the
    // three-division scale follow whichever axis is x.
    setBarAnchor(BarAnchor.LONG);
    if (isLandscape()) {
      xAxis = 1;
      yAxis = 2;
    } else {
      xAxis = 2;
      yAxis = 1;
    }
    this.axes[StringBuilders.ordinal(xAxis)].staggered = true;
    this.axes[StringBuilders.ordinal(yAxis)].staggered = false;
    setBarWidth(0.6);
    dataSet = new DataSet();
    // dataSet labels the group axis; loadData later sets dataSet.groups to the trimmed
    // sortedGroups.
    setAxisFormatter(xAxis, dataSet);
    setAxisFormatter(yAxis, new ValueFormatter(19));
    Axis xAxisTickScale = new ChartAxisFormatter(4, false);
    xAxisTickScale.divisions = 3;
    setAxisScale(xAxis, xAxisTickScale);
    setAxisScale(yAxis, new ChartAxisFormatter(6));
    setAxisTitleText(null, xAxis);
    // The statistics objects are rebuilt here, so each configure starts the totals from nothing.
    this.allStats = new SleepStats(null);
    this.labeledStats = new SleepStats(getResources().getString(2131886346));
  }

  /**
   * loadData calls size() on sortedGroups right after this call, so an implementation must leave
   * sortedGroups set.
   */
  public abstract void prepareGroups();

  /**
   * Receives minutes asleep after holes, bedtime-to-sleep minutes or -1, and the row's group
   * column text.
   */
  public abstract void addSession(int sleepDuration, int bedtimeDuration, String groupBy);

  /** Inserts the group before the first one that has no more sleep entries than it. */
  public final void insertSorted(SleepStats stats)
  {
    ArrayList sst = this.sortedGroups;
    int sstSize = sst.size();
    int insertIndex = sstSize;
    int objIndex;
    for (objIndex = 0; objIndex < sstSize; objIndex++) {
      SleepStats obj = (SleepStats) sst.get(objIndex);
      // Using >= puts the new entry ahead of equal counts, keeping the list descending. Inserting
      // 5 into [9, 5, 2] gives [9, 5, 5, 2] at index 1, and a count below all others is appended.
      if (stats.sleepCount >= obj.sleepCount) {
        insertIndex = objIndex;

        break;
      }
    }
    sst.add(insertIndex, stats);
  }
}
