/*
 * Splits all recorded time in the offset's period into five pie slices. The slices are awake gaps
 * between sessions, bedtime-to-sleep time, holes, night sleep and naps. loadData reads every
 * history row, of any type, in sleep order, carrying the previous session's wake time forward to
 * measure each gap. It totals minutes per SleepCategory ordinal and turns each total into a
 * fraction of the grand total.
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
import chart.PieWedge;
import util.StringBuilders;

public class SleepPieChart extends AbstractRangedChart
{
  /**
   * This index must match HOLE's position in SleepCategory.
   */
  private static final int HOLE_CATEGORY = 2;

  public SleepPieChart(Context context, SettingsStore settings)
  {
    super(context, settings);
  }

  @Override
  public final void loadData(int offset, ChartDataReader chartDataReader)
  {
    String[] projection;
    Cursor c;
    Uri uri;
    long lastWakeEpoch;
    ContentResolver resolver;

    resolver = getContext().getContentResolver();
    uri = SleepContract.getHistoryUri(getContext().getApplicationContext());
    projection = new String[5];
    projection[0] = "bedtime";
    projection[1] = "sleep";
    projection[2] = "wake";
    projection[3] = "holes";
    projection[4] = "type";
    // There is no type filter, because session types are separated later into the sleep and nap
    // slices.
    c = resolver.query(uri,
        projection,
        SleepContract.getWakeAfterClause(offset),
        null,
        ((StringBuilder) ((new StringBuilder("datetime(sleep, 'unixepoch')")).append(" ASC"))).toString());
    if (c == null) {
      return;
    }
    chartDataReader.begin(c);
    Calendar calendar = Calendar.getInstance();

    SettingsStore settingsStore = this.settings;
    String fmt = settingsStore.prefs.getString("GraphDateFormat", "M/d/yy");
    String title = getContext().getResources().getString(2131886216);
    if (c.moveToFirst()) {
      // The period starts at the first row's wake, converted from seconds to milliseconds.
      this.lowerBound = c.getLong(c.getColumnIndex("wake")) * 1000L;
      // Starts the awake gap at the first row's own bedtime, or sleep time when no bedtime is
      // stored, so time before the first record is not counted as awake.
      lastWakeEpoch = c.isNull(c.getColumnIndex("bedtime"))
          ? c.getLong(c.getColumnIndex("sleep"))
          : c.getLong(c.getColumnIndex("bedtime"));
      this.upperBound = calendar.getTimeInMillis();
      StringBuilder subtitleBuilder = StringBuilders.start(title, " (");
      SleepUtils.appendFormattedDate(fmt, this.lowerBound, subtitleBuilder, " - ");
      title = SleepUtils.buildFormattedDate(fmt, this.upperBound, subtitleBuilder, ")");
    } else {
      if (offset != 0) {
        this.lowerBound = SleepContract.getDayStartCalendar(offset).getTimeInMillis();
        this.upperBound = calendar.getTimeInMillis();
        StringBuilder subtitleBuilder = StringBuilders.start(title, " (");
        SleepUtils.appendFormattedDate(fmt, this.lowerBound, subtitleBuilder, " - ");
        title = SleepUtils.buildFormattedDate(fmt, this.upperBound, subtitleBuilder, ")");
      }
      // This value is never read, since with no rows the loop below does not run.
      lastWakeEpoch = 0L;
    }
    setTitle(title);
    if (c.moveToFirst()) {
      int firstSleepColumnIndex = c.getColumnIndex("bedtime");
      int sleepColumnIndex = c.getColumnIndex("sleep");
      int wakeColumnIndex = c.getColumnIndex("wake");
      int holesColumnIndex = c.getColumnIndex("holes");
      int typeColumnIndex = c.getColumnIndex("type");

      RuleList ruleList = new RuleList(1);

      long[] categoryTotals = new long[SleepCategory.categoryCount];
      long totalDuration = 0L;

      do {
        chartDataReader.readRow(c);
        int category = StringBuilders.values(2)[c.getInt(typeColumnIndex)];

        if (c.isNull(firstSleepColumnIndex)) {
          // The gap from the previous wake to this session's start is counted as awake. For the
          // first row, the start value set above makes the gap 0.
          long awakeDuration = (c.getLong(sleepColumnIndex) - lastWakeEpoch) / 60L;
          categoryTotals[3] += awakeDuration;
          totalDuration += awakeDuration;
        } else {
          long awakeDuration = (c.getLong(firstSleepColumnIndex) - lastWakeEpoch) / 60L;
          categoryTotals[3] += awakeDuration;
          totalDuration += awakeDuration;

          // Minutes from bedtime to sleep go to the trying slot (index 4), only for rows with a
          // bedtime.
          long tryingDuration = (c.getLong(sleepColumnIndex) - c.getLong(firstSleepColumnIndex)) / 60L;
          categoryTotals[4] += tryingDuration;

          totalDuration += tryingDuration;
        }
        // Saved now, so that the next row's awake gap starts from this wake.
        lastWakeEpoch = c.getLong(wakeColumnIndex);
        long sleepingDuration = (c.getLong(wakeColumnIndex) - c.getLong(sleepColumnIndex)) / 60L;
        ruleList.parse(c.getString(holesColumnIndex));
        for (int holeIndex = 0; holeIndex < ruleList.items.size(); holeIndex++) {
          IntPair item = ruleList.getItem(holeIndex);
          long holeDuration = item.second - item.first;
          sleepingDuration -= holeDuration;
          // Each hole is taken from sleeping and given to the hole slot, so a session still adds
          // wake minus sleep to the total. For example, 480 minutes with a 30-minute hole adds 450
          // to sleep and 30 to holes.
          categoryTotals[HOLE_CATEGORY] += holeDuration;
          totalDuration += holeDuration;
        }
        // Only category 1 counts as night sleep (slot 0); every other category goes to naps (slot
        // 1).
        if (category == 1) {
          categoryTotals[0] += sleepingDuration;
        } else {
          categoryTotals[1] += sleepingDuration;
        }
        totalDuration += sleepingDuration;
      } while (c.moveToNext());
      // Wedges are set only when some time was counted, which avoids dividing by zero.
      if (totalDuration > 0L) {
        ArrayList<PieWedge> wedges = new ArrayList<PieWedge>(SleepCategory.categoryCount);
        SleepCategory[] categories = SleepCategory.values();

        for (int i = 0; i < SleepCategory.categoryCount; i++)
        {
          PieWedge w = new PieWedge();
          // Each slot's share of the total, e.g. 480 of 1440 minutes is about 0.333.
          w.fraction = (float) (((double) categoryTotals[i]) / totalDuration);
          w.label = getContext().getResources().getString(categories[i].labelResId);
          wedges.add(w);
        }
        setWedges(wedges);
      }
    }
    c.close();
  }
}
