/*
 * Holds one of two figures, chosen by mode. Mode 0 keeps the longest effective sleep in minutes,
 * taken from IconResolver.getEffectiveMinutes over sleepTime, wakeTime and holes, and shows it as
 * h:mm. Any other mode counts the records passed in and shows the count. Every method switches on
 * mode, and the two kinds persist under different keys, _LONGEST and _RECORDS, so a value saved in
 * one mode is not read back in the other.
 */
package app.stats.summary;

import android.content.Context;
import android.os.Bundle;

import display.DisplayResult;
import app.sleep.SleepRecord;
import app.sleep.IconResolver;
import util.KeyBuilder;

public final class PeriodStatistic
        extends Statistic
{
    public final int mode;
    public int value;

    public PeriodStatistic(String s, int i)
    {
        super(s);
        mode = i;
    }

    @Override
    public final void accumulate(SleepRecord sleeprecord)
    {
        switch (mode)
        {
        default:
            value = value + 1;
            return;

        case 0: // '\0'
            break;
        }
        int i = IconResolver.getEffectiveMinutes(sleeprecord.sleepTime, sleeprecord.wakeTime, sleeprecord.holes);
        // Keeps the maximum; since value starts at 0, results of 0 or less never replace it.
        if (i > value)
        {
            value = i;
        }
    }

    @Override
    public final void reset()
    {
        switch (mode)
        {
        default:
            value = 0;
            return;

        case 0: // '\0'
            value = 0;
            break;
        }
    }

    @Override
    public final void restore(Bundle bundle)
    {
        switch (mode)
        {
        default:
            value = bundle.getInt((new StringBuilder()).append(key).append("_RECORDS").toString(), 0);
            return;

        case 0: // '\0'
            value = bundle.getInt((new StringBuilder()).append(key).append("_LONGEST").toString(), 0);
            break;
        }
    }

    @Override
    public final void describe(Context context, DisplayResult displayresult)
    {
        switch (mode)
        {
        default:
            // An empty count shows "0" rather than "?", with the same status 5 that is used for
            // "?" elsewhere.
            if (value > 0)
            {
                displayresult.text = Integer.toString(value);
                displayresult.status = 1;
                return;
            } else
            {
                displayresult.text = "0";
                displayresult.status = 5;
                return;
            }

        case 0: // '\0'
            break;
        }
        if (value > 0)
        {
            // Example: 465 minutes shows as 7:45.
            displayresult.text = String.format("%d:%02d", new Object[] {
                Integer.valueOf(value / 60), Integer.valueOf(value % 60)
            });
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
        switch (mode)
        {
        default:
            // The key suffix must match the one restore uses for the same mode.
            bundle.putInt(KeyBuilder.build(new StringBuilder(), key, "_RECORDS"), value);
            return;

        case 0: // '\0'
            bundle.putInt(KeyBuilder.build(new StringBuilder(), key, "_LONGEST"), value);
            break;
        }
    }
}
