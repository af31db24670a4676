/*
 * Builds a day-by-day bar chart of when sleep happened. Each bar sits at the start of a day and
 * spans a start and end minute within that day. loadData reads history rows in ascending sleep
 * order and passes each row's parts through addSegments into one shared bar list. An optional
 * bedtime-to-sleep part gets blue paints, and the sleep-to-wake part uses the row's holes and
 * default paints. setBars then receives the list. configure sets a one-day bar width, a padded
 * date x axis and a minutes-of-day y axis.
 */
package app.sleep.chart;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import app.data.ChartDataReader;
import app.sleep.IconResolver;
import app.sleep.R;
import app.sleep.RuleList;
import app.sleep.SettingsStore;
import app.sleep.SleepContract;
import app.sleep.SleepInterval;
import app.sleep.SleepUtils;
import chart.Axis;
import chart.BarChartView;
import chart.BarData;
import chart.BarSpacing;
import legend.ChartLegendFormatter;

public class DailyPeriodGraph extends BaseGraphView {
    public DailyPeriodGraph(Context context, SettingsStore settings) {
        super(context, settings);
    }

    /**
     * Appends one bar per slot from IconResolver.buildTimeSlots. tempCal1 and tempCal2 are scratch
     * calendars that the caller must already have set to a day's first and last minute. Only their
     * year and day change here, so each bar's x value is the start of the slot's day. Slots dated
     * before periodMinYear/periodMinDay are dropped. The given paints are used only when both are
     * non-null.
     */
    public static void addSegments(ArrayList<BarData> bars, final Calendar calSleep, final Calendar calWake, final RuleList workHours, final GregorianCalendar tempCal1, Calendar tempCal2, final int periodMinDay, final int periodMinYear, final Paint fillPaint, final Paint outlinePaint) {
        for (SleepInterval slot : IconResolver.buildTimeSlots(calSleep, calWake, workHours)) {
            // A slot whose start and end minutes are equal has no height, so it gets no bar.
            if (slot.startMinute == slot.endMinute) {
                continue;
            }
            if ((slot.year < periodMinYear) || ((slot.year == periodMinYear) && (slot.dayOfYear < periodMinDay))) {
                continue;
            }
            tempCal1.set(Calendar.YEAR, slot.year);
            tempCal1.set(Calendar.DAY_OF_YEAR, slot.dayOfYear);
            tempCal2.set(Calendar.YEAR, slot.year);
            tempCal2.set(Calendar.DAY_OF_YEAR, slot.dayOfYear);
            // Non-zero on days where daylight saving time starts or ends.
            final long timeDiff = tempCal1.get(Calendar.DST_OFFSET) - tempCal2.get(Calendar.DST_OFFSET);
            // 4.32E07 and 43200000L are both 12 hours in milliseconds. For example, a one-hour
            // shift gives timeDiff = -3600000, and the second BarSpacing argument becomes 39600000.
            if (timeDiff == 0) {
                if ((fillPaint != null) && (outlinePaint != null)) {
                    BarData bar = new BarData();
                    bar.value = tempCal1.getTimeInMillis();
                    bar.from = slot.startMinute;
                    bar.to = slot.endMinute;
                    bar.fillPaint = fillPaint;
                    bar.outlinePaint = outlinePaint;
                    bars.add(bar);
                } else {
                    bars.add(new BarData(tempCal1.getTimeInMillis(), slot.startMinute, slot.endMinute));
                }
            } else {
                if ((fillPaint != null) && (outlinePaint != null)) {
                    bars.add(new BarData(tempCal1.getTimeInMillis(), slot.startMinute, slot.endMinute,
                            new BarSpacing(4.32E07, timeDiff + 43200000L), fillPaint, outlinePaint));
                } else {
                    bars.add(new BarData(tempCal1.getTimeInMillis(), slot.startMinute, slot.endMinute,
                            new BarSpacing(4.32E07, timeDiff + 43200000L)));
                }
            }
        }
    }

    @Override
    public final void loadData(int subject, ChartDataReader reader) {
        // Fetches only rows whose wake falls in the period chosen by subject, oldest sleep first;
        // because of that order, the first row fixes the lower bound below.
        Cursor cursor = getContext().getContentResolver().query(SleepContract.getHistoryUri(getContext().getApplicationContext()),
                new String[]{"bedtime", "sleep", "wake", "holes"},
                SleepContract.getWakeAfterClause(subject), null, "datetime(sleep, 'unixepoch') ASC");
        if (cursor == null) {
            return;
        }
        reader.begin(cursor);

        if (cursor.moveToFirst()) {
            ArrayList<BarData> bars = new ArrayList<BarData>();

            final int colBedTime = cursor.getColumnIndex("bedtime");
            final int colSleep = cursor.getColumnIndex("sleep");
            final int colWake = cursor.getColumnIndex("wake");
            final int colHoles = cursor.getColumnIndex("holes");
            // One RuleList is reused for every row, and parse is called on it with each row's
            // holes text before that row's sleep segment is built.
            final RuleList workHours = new RuleList(1);

            // The first row's wake is stored in seconds and becomes the period start in
            // milliseconds; the period end is the current time.
            periodLowerBound = cursor.getLong(cursor.getColumnIndexOrThrow("wake")) * 1000L;
            periodUpperBound = Calendar.getInstance().getTimeInMillis();

            // tempCal1 is fixed at 00:00 and tempCal2 at 23:59, so comparing their DST offsets in
            // addSegments tells whether a day gains or loses an hour.
            final GregorianCalendar tempCal1 = new GregorianCalendar(1, 0, 1);
            tempCal1.set(Calendar.HOUR_OF_DAY, tempCal1.getMinimum(Calendar.HOUR_OF_DAY));
            tempCal1.set(Calendar.MINUTE, tempCal1.getMinimum(Calendar.MINUTE));
            final Calendar tempCal2 = (Calendar) tempCal1.clone();
            tempCal2.set(Calendar.HOUR_OF_DAY, tempCal1.getMaximum(Calendar.HOUR_OF_DAY));
            tempCal2.set(Calendar.MINUTE, tempCal1.getMaximum(Calendar.MINUTE));

            Calendar calBedTime = Calendar.getInstance();
            Calendar calSleep = Calendar.getInstance();
            Calendar calWake = Calendar.getInstance();

            final Paint fillPaint = new Paint();
            final Paint outlinePaint = new Paint();
            BarChartView.stylePaintFill(fillPaint, Color.BLUE);
            BarChartView.stylePaintStroke(outlinePaint, Color.BLUE);

            final int periodMinDay;
            final int periodMinYear;
            // For a subject N above zero, the earliest kept day is N-1 days before today: 1 keeps
            // only today, and 7 keeps today and the six days before. calWake is only borrowed
            // here, because each row overwrites it.
            if (subject != 0) {
                calWake.add(Calendar.DAY_OF_YEAR, -(subject - 1));
                periodMinYear = calWake.get(Calendar.YEAR);
                periodMinDay = calWake.get(Calendar.DAY_OF_YEAR);
            } else {
                periodMinDay = 0;
                periodMinYear = 0;
            }

            do {
                reader.readRow(cursor);
                final boolean bedTimeIsNull = cursor.isNull(colBedTime);
                SleepUtils.setCalendarFromCursor(cursor, colSleep, 1000L, calSleep);
                // A bedtime segment is added only when bedtime is present and differs from sleep;
                // it uses no holes and takes the blue paints.
                if (!bedTimeIsNull) {
                    SleepUtils.setCalendarFromCursor(cursor, colBedTime, 1000L, calBedTime);
                    if (!calBedTime.equals(calSleep)) {
                        addSegments(bars, calBedTime, calSleep, null, tempCal1, tempCal2,
                                periodMinDay, periodMinYear, fillPaint, outlinePaint);
                    }
                }
                SleepUtils.setCalendarFromCursor(cursor, colWake, 1000L, calWake);
                workHours.parse(cursor.getString(colHoles));

                addSegments(bars, calSleep, calWake, workHours, tempCal1, tempCal2,
                        periodMinDay, periodMinYear, null, null);
            } while (cursor.moveToNext());

            // With no rows, setBars is not called.
            setBars(bars);
        }
        cursor.close();
    }

    @Override
    public final void configure() {
        // 8.64E07 ms is one day, so each bar fills its date slot.
        setBarWidth(8.64E07);
        setAxisTitleRes(1, R.string.axis_date);
        setAxisTitleRes(2, R.string.axis_time_of_day);

        setAxisFormatter(1, new ChartLegendFormatter(settings));
        setAxisFormatter(2, new ChartDataReader(getContext()));
        setAxisScale(1, new DateRangeAxis(settings));

        // Ticks mark every hour from 60 to 1380 minutes, and 1439, the last minute of a day,
        // closes the scale.
        Axis scale = new TimeAxisScale(1);
        scale.divisions = 3;
        for (int i = 1; i < 24; ++i) {
            scale.ticks.add(i * 60.0);
        }
        scale.ticks.add(1439.0);
        setAxisScale(2, scale);
    }
}
