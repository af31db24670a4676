/*
 * Builds a per-weekday bar chart of daily sleep minutes from the history rows. loadData queries
 * sleep, wake and holes oldest first, passes the cursor to the reader, and sets the axis title
 * with the covered date span. It then splits each row into per-day portions and folds them into
 * seven DayTotals slots ordered from the first workday. Each slot that saw a day yields a mean bar
 * plus optional wider max and narrower min bars, and an optional target line spans the whole axis.
 * configure sets the seven-slot scale and the 60-snapping scale these bars are drawn against.
 */
package app.sleep.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Calendar;

import app.data.ChartDataReader;
import app.sleep.DayRecord;
import app.sleep.IconResolver;
import app.sleep.R;
import app.sleep.RuleList;
import app.sleep.SettingsStore;
import app.sleep.SleepContract;
import app.sleep.SleepUtils;
import chart.BarChartView;
import chart.BarData;
import chart.BarSpacing;
import labels.HourLabels;
import values.ValueFormatter;

public class SleepBarChart extends BaseGraphView {

    /**
     * Blue paints draw the per-weekday max bars and yellow paints the min bars. They are made once
     * here and shared by every loadData call.
     */
    public final Paint yellowFill, blueFill, yellowStroke, blueStroke;
    public SleepBarChart(Context context, SettingsStore settings) {
        super(context, settings);
        yellowFill = new Paint();
        BarChartView.stylePaintFill(yellowFill, 0xFFFFFF00);
        yellowStroke = new Paint();
        BarChartView.stylePaintStroke(yellowStroke, 0xFFFFFF00);
        blueFill = new Paint();
        BarChartView.stylePaintFill(blueFill, 0xFF0000FF);
        blueStroke = new Paint();
        BarChartView.stylePaintStroke(blueStroke, 0xFF0000FF);
    }

    @Override
    public final void loadData(int after, ChartDataReader reader) {

        // With a non-zero after, the query keeps rows that wake on or after that day. Rows are
        // ordered by sleep time, so the first row is the earliest and days arrive in time order.
        Cursor c  = getContext().getContentResolver().query(
                SleepContract.getHistoryUri(getContext().getApplicationContext()),
                new String[] { "sleep", "wake", "holes" }, SleepContract.getWakeAfterClause(after), null,
                "datetime(sleep, 'unixepoch') ASC");

        if (c == null)
            return;

        // The reader gets the cursor before any move and then sees each row in the loop below.
        reader.begin(c);

        SharedPreferences prefs = settings.prefs;
        boolean incToday = prefs.getBoolean("StatisticsIncludeTodayInBalance", false);

        Calendar now = Calendar.getInstance();
        String format = prefs.getString("GraphDateFormat", "M/d/yy");

        String title = getContext().getResources().getString(R.string.dreams_diag_bars_header);

        // time range adjustment
        if (c.moveToFirst()) {
            // Stored times are seconds, hence the factor 1000. The title span runs from the
            // earliest wake time to now.
            periodLowerBound = c.getLong(c.getColumnIndexOrThrow("wake")) * 1000;
            periodUpperBound = now.getTimeInMillis();

            StringBuilder ttl = new StringBuilder(title).append(" (");
            SleepUtils.appendFormattedDate(format, periodLowerBound, ttl, " - ");
            title = SleepUtils.buildFormattedDate(format, periodUpperBound, ttl, ")");
        } else if (after != 0) {
            periodLowerBound = SleepContract.getDayStartCalendar(after).getTimeInMillis();
            periodUpperBound = now.getTimeInMillis();

            StringBuilder ttl = new StringBuilder(title).append(" (");
            SleepUtils.appendFormattedDate(format, periodLowerBound, ttl, " - ");
            title = SleepUtils.buildFormattedDate(format, periodUpperBound, ttl, ")");
        }

        setAxisTitleText(title, 1);

        if (c.moveToFirst()) {
            ArrayList<BarData> dataTab = new ArrayList<>();

            // One slot per weekday. min starts at Integer.MAX_VALUE and max at Integer.MIN_VALUE,
            // so the first folded day replaces both. lastDay -1 makes the first day seen always
            // start a new day.
            DayTotals[] values = new DayTotals[7];
            for (int i =0; i<7; ++i) {
                DayTotals st = new DayTotals();
                st.totalMinutes = 0;
                st.count = 0;
                st.minMinutes = Integer.MAX_VALUE;
                st.maxMinutes = Integer.MIN_VALUE;
                st.lastDay = -1;
                st.lastYear = -1;
                st.dayIndex = i;

                values[i] = st;
            }
            int bedTimeIdx = c.getColumnIndex("sleep");
            int wakeTimeIdx = c.getColumnIndex("wake");
            int holesIdx = c.getColumnIndex("holes");

            // Rotates slots so the first workday is slot 0. For example, with a first workday of
            // 2 (Monday), weekdays 2..7 map to 0..5 and weekday 1 (Sunday) maps to 6. Weekdays are
            // Calendar.SUNDAY..SATURDAY (1..7).
            int normalizingDay = IconResolver.getFirstWorkday(settings);
            int normalizingSafeBound = 7 - normalizingDay;

            RuleList holeTimeParser = new RuleList(1);
            DayRecord splitTime;
            Calendar bedTime = Calendar.getInstance();
            Calendar wakeTime = Calendar.getInstance();

            do {
                reader.readRow(c);

                bedTime.setTimeInMillis(c.getLong(bedTimeIdx) * 1000);
                wakeTime.setTimeInMillis(c.getLong(wakeTimeIdx) * 1000);

                holeTimeParser.parse(c.getString(holesIdx));

                ArrayList<DayRecord> slept = IconResolver.splitIntoDays(bedTime, wakeTime,
                        holeTimeParser);

                // skip the first day of the earliest record
                if (c.isFirst() && slept.size() > 1)
                    slept.remove(0);

                for (int index=0; index<slept.size(); ++index) {
                    splitTime = slept.get(index);
                    // Today's partial night is left out unless StatisticsIncludeTodayInBalance is
                    // set.
                    if (!incToday && splitTime.year == now.get(Calendar.YEAR) &&
                            splitTime.dayOfYear == now.get(Calendar.DAY_OF_YEAR))
                        continue;

                    int weekDay = splitTime.dayOfWeek < normalizingDay ?
                            normalizingSafeBound + splitTime.dayOfWeek : splitTime.dayOfWeek - normalizingDay;
                    DayTotals st = values[weekDay];

                    // A new calendar day for this slot: the finished day's minutes are folded into
                    // min and max, then the new day is counted. Two sleeps on one day add to one
                    // currentMinutes, so min and max compare whole days. This relies on rows
                    // arriving oldest first, which keeps a slot's portions of one day consecutive.
                    if (st.lastDay != splitTime.dayOfYear || st.lastYear != splitTime.year) {
                        if (st.currentMinutes != 0) {
                            if (st.currentMinutes > st.maxMinutes)
                                st.maxMinutes = st.currentMinutes;
                            if (st.currentMinutes < st.minMinutes)
                                st.minMinutes = st.currentMinutes;

                        }
                        st.lastDay = splitTime.dayOfYear;
                        st.lastYear = splitTime.year;
                        st.currentMinutes = 0;
                        ++st.count;
                    }


                    st.totalMinutes += splitTime.minutes;
                    st.currentMinutes += splitTime.minutes;

                }

            } while (c.moveToNext());

            if (prefs.getBoolean("GraphShowTarget", true) &&
                    (values[0].count > 0 || values[1].count > 0 ||
                    values[2].count > 0 || values[3].count > 0 ||
                    values[4].count > 0 || values[5].count > 0 ||
                            values[6].count > 0)) {
                // Defaults to 480 minutes, eight hours.
                int target = prefs.getInt("TargetMinutes", 480);

                // The bar is centred on axes[0] with half its span on each side, so it covers
                // the whole range. Using target ± 1 makes it a thin line.
                double pos = axes[0].scale.min + 0.5 * (axes[0].scale.max - axes[0].scale.min);

                BarSpacing hint = new BarSpacing(0.5 * (axes[0].scale.max - axes[0].scale.min), 0.5 * (axes[0].scale.max - axes[0].scale.min));

                Paint color = new Paint(); BarChartView.stylePaintFill(color, 0xFFFF0000);
                Paint stroke = new Paint(); BarChartView.stylePaintStroke(stroke, 0xFFFF0000);

                dataTab.add(new BarData(pos, target - 1, target + 1, hint, color, stroke));
            }


            DayTotals st;
            // Folds each slot's last day, which the loop above leaves pending, before the bars are
            // computed.
            for (int i=0; i<7; ++i) {
                st = values[i];
                if (st.currentMinutes != 0) {
                    if (st.currentMinutes > st.maxMinutes)
                        st.maxMinutes = st.currentMinutes;
                    if (st.currentMinutes < st.minMinutes)
                        st.minMinutes = st.currentMinutes;
                }
                if (st.count > 0) {
                    // Integer mean over the counted days; e.g. 1000 minutes over 3 days gives 333.
                    int mean = (int) (st.totalMinutes / st.count);
                    // The max and min bars are added only when a day with minutes set them and
                    // they differ from the mean. The max bar is wider (0.4) than the min bar (0.2).
                    if (st.maxMinutes != mean && st.maxMinutes != Integer.MIN_VALUE) {
                        BarSpacing hint = new BarSpacing(0.4, 0.4);
                        dataTab.add(new BarData(st.dayIndex, 0, st.maxMinutes, hint, blueFill, blueStroke));
                    }
                    dataTab.add(new BarData(st.dayIndex, 0, mean));
                    if (st.minMinutes != mean && st.minMinutes != Integer.MAX_VALUE) {
                        BarSpacing hint = new BarSpacing(0.2, 0.2);
                        dataTab.add(new BarData(st.dayIndex, 0, st.minMinutes, hint, yellowFill, yellowStroke));
                    }
                }
            }
            setBars(dataTab);
        }

        // free cursor resources
        c.close();

    }

    @Override
    public final void configure() {
        // Axis 1 uses the mode 0 scale fixed at -0.5..6.5, which matches the slot indices 0..6
        // used as bar positions. Axis 2 uses mode 6, whose bounds snap to multiples of 60.
        setBarWidth(0.6);
        setAxisTitleRes(1, R.string.dreams_diag_bars_header);
        setAxisTitleRes(2, R.string.dreams_diag_bars_footer);
        setAxisFormatter(1, new HourLabels(settings));
        setAxisFormatter(2, new ValueFormatter(19));
        setAxisScale(1, new ChartAxisFormatter(0));
        setAxisScale(2, new ChartAxisFormatter(6));
    }
}
