/*
 * Builds one report section of sleep statistics, for weekend or weekday nights depending on the
 * flag. The section is a heading row followed by a labelled ResultRow for each of the eleven child
 * statistics. accumulate treats records of type 2 as markers that decide whether the next record
 * reaches the children, then forwards that record to every child. finish, reset, restore and save
 * fan out to each child in turn. After finish and restore, updateSummary writes the record count
 * held by children[0] into the heading.
 */
package app.stats.summary;

import android.content.res.Resources;
import android.os.Bundle;

import app.sleep.ReportHeading;
import app.sleep.ResultRow;
import app.sleep.SettingsStore;
import app.sleep.SleepRecord;
import app.sleep.SleepUtils;
import util.StringBuilders;

public final class SleepStatisticsGroup
        extends ListStatistic
{
    public final SettingsStore preferences;
    public final Statistic children[];
    public final boolean weekend;
    public boolean inSession;
    public long sessionStart;

    public SleepStatisticsGroup(String s, SettingsStore settingsstore, boolean flag)
    {
        super(s);
        Resources resources = settingsstore.context.getResources();
        weekend = flag;
        preferences = settingsstore;
        items.add(new ReportHeading(flag ? 2131886833 : 2131886834));
        // Slot numbers passed to addStatistic map through StringBuilders.ordinal into children.
        // Every slot must be filled, since the loops call each child.
        children = new Statistic[StringBuilders.values(11).length];
        // Child keys append fixed suffixes to s, so s must differ between groups that save into
        // the same Bundle.
        addStatistic(1, SleepUtils.concatThree("\t", resources.getString(2131886809), ":"), new AmountStatistic(s.concat("_DURATION_MEAN"), settingsstore));
        addStatistic(2, SleepUtils.concatTwo("\t", resources.getString(2131886839)), new ShortSumBalance(s.concat("_DURATION_SD"), 1));
        addStatistic(3, SleepUtils.concatTwo("\t", resources.getString(2131886843)), new MeanTimeStatistic(s.concat("_BEDTIME_MEAN"), 1));
        addStatistic(4, SleepUtils.concatTwo("\t", resources.getString(2131886837)), new DeviationStatistic(s.concat("_BEDTIME_SD"), 1));
        addStatistic(5, SleepUtils.concatTwo("\t", resources.getString(2131886842)), new MeanTimeStatistic(s.concat("_ASLEEP_TIME_MEAN"), 0));
        addStatistic(6, SleepUtils.concatTwo("\t", resources.getString(2131886836)), new DeviationStatistic(s.concat("_ASLEEP_TIME_SD"), 0));
        addStatistic(7, SleepUtils.concatTwo("\t", resources.getString(2131886890)), new SummaryStatistic(s.concat("_TIME_TO_FALL_ASLEEP_MEAN"), 1));
        addStatistic(8, SleepUtils.concatTwo("\t", resources.getString(2131886891)), new ShortSumBalance(s.concat("_TIME_TO_FALL_ASLEEP_SD"), 2));
        addStatistic(9, SleepUtils.concatThree("\t", resources.getString(2131886869), ":"), new SumStatistic(s.concat("_QUALITY_MEAN"), 1));
        addStatistic(10, SleepUtils.concatTwo("\t", resources.getString(2131886827)), new PeriodStatistic(s.concat("_LONGEST_UNINTERRUPTED_PERIOD"), 0));
        addStatistic(11, SleepUtils.concatTwo("\t", resources.getString(2131886828)), new SummaryStatistic(s.concat("_LONGEST_UNINTERRUPTED_PERIOD_MEAN"), 2));
    }

    @Override
    public final void accumulate(SleepRecord sleeprecord)
    {
        // Type 2 is a marker. It records wakeTime as sessionStart and is never passed to the
        // children.
        if (sleeprecord.type == 2)
        {
            sessionStart = sleeprecord.wakeTime.getTimeInMillis();
            inSession = true;
        } else
        {
            // only records within a day of a preceding session marker count when weekend is set
            if (weekend == inSession && (!weekend || sleeprecord.sleepTime.getTimeInMillis() - sessionStart <= 86400000L))
            {
                // Weekday groups take a record only when the record before it was not a marker.
                // Weekend groups take it only when the record before was a marker and sleepTime is
                // at most 86,400,000 ms (24 hours) after the marker's wakeTime. Example: a marker
                // wakeTime of Saturday 08:00 and a sleepTime of Saturday 23:00 differ by 15 hours,
                // so the record counts.
                int j = children.length;
                for (int i = 0; i < j; i++)
                {
                    children[i].accumulate(sleeprecord);
                }
            }
            // Any non-marker record ends the session, so a marker applies only to the next record.
            inSession = false;
        }
    }

    @Override
    public final void finish()
    {
        int j = children.length;
        for (int i = 0; i < j; i++)
        {
            children[i].finish();
        }

        updateSummary();
    }

    @Override
    public final void reset()
    {
        int j = children.length;
        for (int i = 0; i < j; i++)
        {
            children[i].reset();
        }

        // sessionStart keeps its old value; it is only read while inSession is true.
        inSession = false;
    }

    @Override
    public final void restore(Bundle bundle)
    {
        int j = children.length;
        for (int i = 0; i < j; i++)
        {
            children[i].restore(bundle);
        }

        updateSummary();
    }

    @Override
    public final void save(Bundle bundle)
    {
        int j = children.length;
        for (int i = 0; i < j; i++)
        {
            children[i].save(bundle);
        }

    }

    public final void addStatistic(int i, String s, Statistic statistic)
    {
        // A repeated slot would replace the earlier child while both rows stay in items.
        children[StringBuilders.ordinal(i)] = statistic;
        items.add(new ResultRow(s, statistic));
    }

    public final void updateSummary()
    {
        ((ReportHeading)items.get(0)).value = Long.toString(((DurationAverageStat)children[0]).count) + " " + preferences.context.getResources().getString(2131886810);
    }
}
