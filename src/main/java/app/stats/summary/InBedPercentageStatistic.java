/*
 * Estimates the percentage of elapsed time spent in bed before falling asleep. For each record
 * with a bedtime, accumulate adds the whole minutes from bedtime to sleepTime and keeps the first
 * such bedtime as epoch. reset sets end to the current minute. describe divides the sum by the
 * number of minutes from epoch to end.
 */
package app.stats.summary;

import android.content.Context;
import android.os.Bundle;

import java.util.Calendar;

import display.DisplayResult;
import app.sleep.SleepUtils;
import app.sleep.SleepRecord;
import util.KeyBuilder;

public final class InBedPercentageStatistic
        extends Statistic
{
    public long end;
    public long epoch;
    public long minutes;

    @Override
    public final void accumulate(SleepRecord sleeprecord)
    {
        if (sleeprecord.bedtime.getTimeInMillis() != 0L)
        {
            // epoch is the bedtime of the first qualifying record passed in, not necessarily the
            // earliest one.
            if (epoch == 0L)
            {
                epoch = sleeprecord.bedtime.getTimeInMillis();
            }
            // Each gap is truncated to whole minutes separately: a bedtime of 22:00:00 and a
            // sleepTime of 22:25:50 add 25.
            minutes = minutes + (sleeprecord.sleepTime.getTimeInMillis() - sleeprecord.bedtime.getTimeInMillis()) / 60000L;
        }
    }

    @Override
    public final void reset()
    {
        minutes = 0L;
        epoch = 0L;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // end is cut to the whole minute, matching the minute units of the sum.
        end = calendar.getTimeInMillis();
    }

    @Override
    public final void restore(Bundle bundle)
    {
        minutes = bundle.getLong(KeyBuilder.build(new StringBuilder(), key, "_SUM"), 0L);
        epoch = bundle.getLong((new StringBuilder()).append(key).append("_EPOCH").toString(), 0L);
        end = bundle.getLong((new StringBuilder()).append(key).append("_END").toString(), 0L);
    }

    @Override
    public final void describe(Context context, DisplayResult displayresult)
    {
        if (minutes > 0L)
        {
            // Example: 300 minutes over a span of 14400 minutes gives 2.083..., shown as 2.1%.
            displayresult.text = String.format("%2.1f%%", new Object[] {Double.valueOf(((double)minutes / (double)((end - epoch) / 60000L)) * 100D)});
            displayresult.status = 1;
            return;
        } else
        {
            displayresult.text = "?";
            displayresult.status = 5;
            return;
        }
    }

    @Override
    public final void save(Bundle bundle)
    {
        StringBuilder stringbuilder = new StringBuilder();
        // Writes the _SUM, _EPOCH and _END keys that restore reads.
        bundle.putLong(SleepUtils.putLongAndStart(bundle, SleepUtils.putLongAndStart(bundle, KeyBuilder.build(stringbuilder, key, "_SUM"), minutes, key).append("_EPOCH").toString(), epoch,
                key).append("_END").toString(), end);
    }

    public InBedPercentageStatistic(String s)
    {
        super(s);
    }
}
