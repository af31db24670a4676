package app.stats.summary;

import app.sleep.SleepRecord;

/**
 * Only chooses which time each record passes to accumulate(Calendar).
 */
public final class MeanTimeStatistic extends ClockTimeStat
{
   public final int mode;

    public MeanTimeStatistic(String s, int i)
    {
        super(s, 0);
        mode = i;
    }

    @Override
    public final void accumulate(SleepRecord sleeprecord)
    {
        // Modes 0, 2 and 4 use sleepTime and skip records where it is 0. Modes 1, 3, 5 and any
        // other value use bedtime. They fall back to sleepTime, even when it is 0.
        switch(mode) {
            case 0:
                if(sleeprecord.sleepTime.getTimeInMillis() != 0L)
                    accumulate(sleeprecord.sleepTime);
                break;

            case 1:
                if(sleeprecord.bedtime.getTimeInMillis() != 0L)
                    accumulate(sleeprecord.bedtime);
                else
                    accumulate(sleeprecord.sleepTime);
                break;

            case 2:
                if(sleeprecord.sleepTime.getTimeInMillis() != 0L)
                    accumulate(sleeprecord.sleepTime);
                break;

            case 3:
                if(sleeprecord.bedtime.getTimeInMillis() != 0L)
                    accumulate(sleeprecord.bedtime);
                else
                    accumulate(sleeprecord.sleepTime);
                break;

            case 4:
                if(sleeprecord.sleepTime.getTimeInMillis() != 0L)
                    accumulate(sleeprecord.sleepTime);
                break;

            default:
                if(sleeprecord.bedtime.getTimeInMillis() != 0L)
                    accumulate(sleeprecord.bedtime);
                else
                    accumulate(sleeprecord.sleepTime);
                break;
        }
    }
}
