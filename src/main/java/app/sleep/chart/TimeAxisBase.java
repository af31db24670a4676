/*
 * Date axis that aligns its range to day boundaries and places ticks and labels that fit the axis
 * length. setRange turns the requested milliseconds into startMillis_ and endMillis_ through
 * alignCalendar. drawLabels reads those two fields, so setRange must run first. It then lays out
 * either one tick per day or a coarser step through addTicks. labels and ticks are cleared and
 * refilled on each drawLabels call.
 */
package app.sleep.chart;

import android.graphics.Paint;

import java.util.Calendar;

import app.sleep.IconResolver;
import app.sleep.SettingsStore;
import app.sleep.SleepUtils;
import chart.Axis;
import chart.LabelFormatter;
import util.StringBuilders;

public class TimeAxisBase extends Axis {
    public final int startMode;
    public final int endMode;

    public TimeAxisBase(SettingsStore settings) {
        // With these modes, the start (axis 2, mode 2) and the end (axis 1, mode 1) both take
        // alignCalendar's first branch.
        startMode = 2;
        endMode = 1;
        settings_ = settings;
        divisions = 3;
    }

    /**
     * The pairs (2, 2) and (1, 1) pass hour and minute to resetCalendarFields; any other pair sets
     * them to their maximum, 23:59. Seconds and milliseconds go through resetCalendarFields either
     * way.
     */
    public static void alignCalendar(final int axis, final int mode, final Calendar calendar) {
        if (((axis == 2) && (mode == 2)) || ((axis == 1) && (mode == 1))) {
            SleepUtils.resetCalendarFields(calendar, Calendar.HOUR_OF_DAY, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.MINUTE);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, calendar.getMaximum(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, calendar.getMaximum(Calendar.MINUTE));
        }
        SleepUtils.resetCalendarFields(calendar, Calendar.SECOND, Calendar.SECOND, Calendar.MILLISECOND, Calendar.MILLISECOND);
    }

    @Override
    public final void drawLabels(Paint textPaint, LabelFormatter formatter) {
        labels.clear();
        ticks.clear();

        // The wider of the min and max labels, plus 4 pixels, estimates one label's width, and
        // from that how many labels fit along length.
        final float minLabelLabelSize = Math.max(textPaint.measureText(formatter.formatLabel(min)),
                textPaint.measureText(formatter.formatLabel(max))) + 4.0f;
        int maxLabelCount = (int) (length / minLabelLabelSize);
        // Rounding the day count absorbs a one-hour daylight saving shift inside the span.
        long dayLinesDiff = Math.round((endMillis_ - startMillis_) / (1000.0 * 60 * 60 * 24));
        // Divisors are tried from smallest to largest, and the first whose quotient fits wins. For
        // example, 100 days with room for 20 labels fails at 2, 3 and 4 (50, 33, 25) and fits at 7
        // (14), so addTicks(2, 1) runs. A span too long for every divisor gets no ticks.
        if (dayLinesDiff > maxLabelCount) {
            if ((dayLinesDiff / 2) <= maxLabelCount) {
                addTicks(1, 2);
            } else if ((dayLinesDiff / 3) <= maxLabelCount) {
                addTicks(1, 3);
            } else if ((dayLinesDiff / 4) <= maxLabelCount) {
                addTicks(1, 4);
            } else if ((dayLinesDiff / 7) <= maxLabelCount) {
                addTicks(2, 1);
            } else if ((dayLinesDiff / 14) <= maxLabelCount) {
                addTicks(2, 2);
            } else if ((dayLinesDiff / 21) <= maxLabelCount) {
                addTicks(2, 3);
            } else if ((dayLinesDiff / 30) <= maxLabelCount) {
                addTicks(3, 1);
            } else if ((dayLinesDiff / 60) <= maxLabelCount) {
                addTicks(3, 2);
            } else if ((dayLinesDiff / 90) <= maxLabelCount) {
                addTicks(3, 3);
            } else if ((dayLinesDiff / 120) <= maxLabelCount) {
                addTicks(3, 4);
            } else if ((dayLinesDiff / 180) <= maxLabelCount) {
                addTicks(3, 6);
            } else if ((dayLinesDiff / 365) <= maxLabelCount) {
                addTicks(4, 1);
            } else if ((dayLinesDiff / 730) <= maxLabelCount) {
                addTicks(4, 2);
            } else if ((dayLinesDiff / 1095) <= maxLabelCount) {
                addTicks(4, 3);
            }
        } else if (dayLinesDiff > 0) {
            // One tick goes at each day after the start: a dayLinesDiff of 3 gives ticks at +1, +2
            // and +3 days, and labels only at +1 and +2.
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startMillis_);
            for (long i = 1; i <= dayLinesDiff; ++i) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                final double millis = calendar.getTimeInMillis();
                if (i < dayLinesDiff) {
                    // Do not add a label for the last tick.
                    labels.add(millis);
                }
                ticks.add(millis);
            }
        }
    }

    @Override
    public void setRange(double from, double to) {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis((long) from);
        alignCalendar(2, startMode, cal);
        startMillis_ = cal.getTimeInMillis();

        cal.setTimeInMillis((long) to);
        alignCalendar(1, endMode, cal);
        endMillis_ = cal.getTimeInMillis();

        min = startMillis_;
        max = endMillis_;
    }

    /**
     * The first tick falls one step after startMillis_, never on it. Ticks then advance by
     * distance units of the chosen field while they stay at or before endMillis_. Case 0 steps
     * days, case 1 weeks from the first workday, case 2 months from the 1st, and case 3 years from
     * 1 January.
     */
    public final void addTicks(final int mode, final int distance) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startMillis_);
        int field = Calendar.DAY_OF_YEAR;
        switch (StringBuilders.ordinal(mode)) {
            case 0:
                cal.add(Calendar.DAY_OF_YEAR, distance);
                break;
            case 1:
                field = Calendar.WEEK_OF_YEAR;
                final int weekStart = IconResolver.getFirstWorkday(settings_);
                final int today = cal.get(Calendar.DAY_OF_WEEK);
                // Moves ahead to the next weekStart day: from Wednesday (4) with a Monday (2)
                // start, 7 - 4 + 2 = 5 days. When already on weekStart, it moves a full week.
                if (today < weekStart) {
                    cal.add(Calendar.DAY_OF_YEAR, weekStart - today);
                } else if (today > weekStart) {
                    cal.add(Calendar.DAY_OF_YEAR, 7 - today + weekStart);
                } else {
                    cal.add(Calendar.WEEK_OF_YEAR, 1);
                }
                break;
            case 2:
                field = Calendar.MONTH;
                cal.add(Calendar.MONTH, 1);
                cal.set(Calendar.DATE, 1);
                break;
            case 3:
                field = Calendar.YEAR;
                cal.add(Calendar.YEAR, 1);
                cal.set(Calendar.DAY_OF_YEAR, 1);
                break;
        }
        while (cal.getTimeInMillis() <= endMillis_) {
            final double millis = cal.getTimeInMillis();
            labels.add(millis);
            ticks.add(millis);
            cal.add(field, distance);
        }
        // Once any tick is placed, endMillis_ gets a closing tick unless one is already there.
        if (!ticks.isEmpty() && ((Double) ticks.get(ticks.size() - 1) != (double) endMillis_)) {
            ticks.add((double) endMillis_);
        }
        if (!ticks.isEmpty() && !labels.isEmpty()) {
            final double tickDiff = (Double) ticks.get(ticks.size() - 1) - (Double) labels.get(labels.size() - 1);
            if (tickDiff < 1000 * 60 * 60 * 24) {
                // Remove the last label if its distance to the end of the diagram is too small.
                labels.remove(labels.size() - 1);
            }
        }
    }

    public TimeAxisBase(SettingsStore settings, int variant) {
        startMode = 2;
        endMode = 2;
        settings_ = settings;
        divisions = 3;
    }

    /**
     * Aligned range bounds in milliseconds, written by setRange and read by drawLabels and
     * addTicks.
     */
    public long startMillis_;
    public long endMillis_;

    public final SettingsStore settings_;
}
