/*
 * Averages clock times across midnight by turning each Calendar into minutes, with hours before
 * noon moved up by 24 so that evening and early morning stay next to each other. accumulate feeds
 * sum and count, save and restore move both through a Bundle, and describe turns their mean back
 * into text. The variant picks the Bundle key for count and the form of the output.
 */
package app.stats.summary;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;

import java.util.Calendar;

import display.DisplayResult;

public abstract class ClockTimeStat extends Statistic {
    public long count;
    public long sum;
    public final int variant;

    public ClockTimeStat(final String key, final int variant) {
        super(key);
        this.variant = variant;
    }

    public void accumulate(final Calendar calendar) {
        // Get the minutes of the day, with times before noon counted as the next day.
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        final int minutes = calendar.get(Calendar.MINUTE);

        // Noon is 12*60, one pm is 13*60... 11 pm is 23*60; midnight
        // counts as 24*60, one am as 25*60, up to eleven am as 35*60.
        if (hours < 12) hours += 24;

        // Example: 23:30 adds 1410 and 01:15 adds 1515, so the mean is 1462 and describe for
        // variant 0 shows 00:22.
        sum += minutes;
        sum += 60 * hours;
        count++;
    }

    @Override
    public final void reset() {
        switch(variant) {
            case 0: sum = 0;
                count = 0;
                break;
            default: sum = 0;
                count = 0;
                break;
        }
    }

    @Override
    public final void restore(final Bundle state) {
        switch(variant) {
            // Variant 0 stores count under _RECORDS and the others under _EVENTS, so the same
            // variant must restore what it saved; a missing key reads as 0.
            case 0: sum = state.getLong(key + "_SUM", 0);
                count = state.getLong(key + "_RECORDS", 0);
                break;
            default: sum = state.getLong(key + "_SUM", 0);
                count = state.getLong(key + "_EVENTS", 0);
                break;
        }
    }

    @Override
    public final void save(final Bundle state) {
        switch (variant) {
            case 0: state.putLong(key + "_SUM", sum);
                state.putLong(key + "_RECORDS", count);
                break;
            default: state.putLong(key + "_SUM", sum);
                state.putLong(key + "_EVENTS", count);
                break;
        }
    }

    @Override
    public final void describe(final Context context, final DisplayResult result) {
        switch(variant) {
            case 0: if (count > 0) {
                // Integer division truncates the mean. An hour of 24 to 35 is rolled into the next
                // day by the lenient Calendar, and only the hour and minute are printed.
                final int minutes = (int) (sum / count);
                final Calendar time = Calendar.getInstance();
                time.set(Calendar.HOUR_OF_DAY, minutes / 60);
                time.set(Calendar.MINUTE, minutes % 60);
                time.set(Calendar.SECOND, 0);
                time.set(Calendar.MILLISECOND, 0);
                result.text = DateFormat.getTimeFormat(context).format(time.getTime());
                result.status = 1;

            } else {
                result.text = "?";
                result.status = 5;
            }
                break;
            default: if (count > 0) {
                // This branch prints the mean of the shifted minutes with one decimal, such as
                // 1462.5, rather than a clock time.
                final double average = (double) sum / count;
                result.text = String.format("%.1f", average);
                result.status = 1;

            } else {
                result.text = "?";
                result.status = 5;
            }
                break;
        }
    }
}
