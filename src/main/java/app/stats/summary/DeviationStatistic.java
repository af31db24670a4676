/*
 * Computes the population standard deviation, in minutes, of one clock time per sleep record and
 * shows it as h:mm. accumulate chooses the time by mode, and addSample turns it into minutes on a
 * noon-to-noon scale and keeps a running sum. finish derives the deviation from the stored samples
 * and then discards them. Calls must run reset, then accumulate, then finish, then describe or
 * save; only finished, valid and stdDev are persisted.
 */
package app.stats.summary;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import display.DisplayResult;
import app.sleep.SleepRecord;
import util.KeyBuilder;

public final class DeviationStatistic
        extends Statistic
{
    public final int mode;
    public final ArrayList values = new ArrayList();
    public long sum;
    /**
     * Deviation in minutes, meaningful only while finished and valid are both true.
     */
    public short stdDev;
    public boolean finished;
    public boolean valid;

    public DeviationStatistic(String s, int i)
    {
        super(s);
        mode = i;
    }

    @Override
    public final void accumulate(SleepRecord sleeprecord)
    {
        // Same time selection as MeanTimeStatistic: even modes 0-4 use sleepTime, every other value
        // uses bedtime with a sleepTime fallback.
        switch (mode) {
            case 0:
                if(sleeprecord.sleepTime.getTimeInMillis() != 0L)
                    addSample(sleeprecord.sleepTime);
                break;

            case 1:
                if(sleeprecord.bedtime.getTimeInMillis() != 0L)
                    addSample(sleeprecord.bedtime);
                else
                    addSample(sleeprecord.sleepTime);
                break;

            case 2:
                if(sleeprecord.sleepTime.getTimeInMillis() != 0L)
                    addSample(sleeprecord.sleepTime);
                break;

            case 3:
                if(sleeprecord.bedtime.getTimeInMillis() != 0L)
                    addSample(sleeprecord.bedtime);
                else
                    addSample(sleeprecord.sleepTime);
                break;

            case 4:
                if(sleeprecord.sleepTime.getTimeInMillis() != 0L)
                    addSample(sleeprecord.sleepTime);
                break;

            default:
                if(sleeprecord.bedtime.getTimeInMillis() != 0L)
                    addSample(sleeprecord.bedtime);
                else
                    addSample(sleeprecord.sleepTime);
                break;
        }
    }

    @Override
    public final void reset()
    {
        sum = 0L;
        finished = false;
        valid = false;
        // Discards samples left over from any earlier run.
        values.clear();
    }

    @Override
    public final void finish()
    {
        // With no samples, valid stays false, so describe shows "?".
        valid = false;
        if(values.size() > 0)
        {
            // population standard deviation of the collected minute values
            long l = sum / (long)values.size();
            long l1 = 0L;
            for(Iterator iterator = values.iterator();iterator.hasNext();)
            {
                long l2 = ((Short)iterator.next()).shortValue() - l;
                l1 += l2 * l2;
            }

            stdDev = (short)(int)Math.round(Math.sqrt((double)l1 / (double)values.size()));
            valid = true;
        }
        // sum is cleared only in reset, not here; a second finish without new samples finds the
        // list empty and sets valid to false.
        values.clear();
        finished = true;
    }

    @Override
    public final void restore(Bundle bundle)
    {
        finished = bundle.getBoolean((new StringBuilder()).append(key).append("_FINISHED").toString(), false);
        valid = bundle.getBoolean((new StringBuilder()).append(key).append("_VALID").toString(), false);
        stdDev = bundle.getShort((new StringBuilder()).append(key).append("_STD_DEV").toString(), (short)0);
    }

    @Override
    public final void describe(Context context, DisplayResult displayresult)
    {
        if(finished && valid)
        {
            displayresult.status = 1;
            // Example: stdDev 75 shows as 1:15.
            displayresult.text = String.format("%d:%02d", new Object[] {
                Integer.valueOf(stdDev / 60), Integer.valueOf(stdDev % 60)
            });
        } else
        {
            displayresult.text = "?";
            displayresult.status = 5;
        }
    }

    @Override
    public final void save(Bundle bundle)
    {
        StringBuilder stringbuilder = new StringBuilder();
        // Keys match the three that restore reads.
        bundle.putBoolean(KeyBuilder.build(stringbuilder, key, "_FINISHED"), finished);
        bundle.putBoolean((new StringBuilder()).append(key).append("_VALID").toString(), valid);
        bundle.putShort((new StringBuilder()).append(key).append("_STD_DEV").toString(), stdDev);
    }

    public final void addSample(Calendar calendar)
    {
        int i = calendar.get(Calendar.HOUR_OF_DAY);
        int k = i;
        // hours before noon belong to the following day
        if(i < 12)
            k = i + 24;
        // Example: 23:10 gives 1390 and 01:05 gives (1 + 24) * 60 + 5 = 1505, so times across
        // midnight stay in order. Values run from 720 to 2159 and fit in a short.
        short word0 = (short)(calendar.get(Calendar.MINUTE) + k * 60);
        sum = sum + (long)word0;
        values.add(Short.valueOf(word0));
    }
}
