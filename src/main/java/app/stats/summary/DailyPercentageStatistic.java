/*
 * Reports the average share of each day spent asleep, as a percentage. accumulate adds the minutes
 * of each DayRecord in a sleep record to minutesSum. It counts a new day whenever the entry's year
 * and day of year differ from the previous entry, which is tracked in lastState. describe divides
 * the sum by days times 1440 minutes. reset must run before accumulate, because it reads the
 * include-today setting and captures the calendar that defines today; save and restore carry only
 * the sum and the day count.
 */
package app.stats.summary;

import android.content.Context;
import android.os.Bundle;

import java.util.Calendar;

import display.DisplayResult;
import app.sleep.SettingsStore;
import app.sleep.DayRecord;
import app.sleep.SleepUtils;
import app.sleep.SleepRecord;
import util.KeyBuilder;
import dates.DayKey;

public final class DailyPercentageStatistic
        extends Statistic
{
    public SettingsStore preferences;
    public long minutesSum;
    public boolean includeToday;
    public long days;
    public DayKey lastState;
    public Calendar calendar;

    @Override
    public final void accumulate(SleepRecord sleeprecord)
    {
        int i;
        // For a firstRow record with more than one entry, the first entry is skipped.
        if (sleeprecord.firstRow && sleeprecord.days.size() > 1)
        {
            i = 1;
        } else
        {
            i = 0;
        }
        for (; i < sleeprecord.days.size(); i++)
        {
            DayRecord dayrecord = (DayRecord)sleeprecord.days.get(i);
            // today only counts when the setting allows it
            if (!includeToday && dayrecord.year == calendar.get(Calendar.YEAR) && dayrecord.dayOfYear == calendar.get(Calendar.DAY_OF_YEAR))
            {
                continue;
            }
            int year = dayrecord.year;
            int dayOfYear = dayrecord.dayOfYear;
            // Only consecutive repeats are merged: a day split across two adjacent entries counts
            // once, but the same day seen again after a different day counts twice. The first
            // entry after reset always counts, since lastState starts at 0/0.
            if (lastState.year != year || lastState.dayOfYear != dayOfYear)
            {
                days = days + 1L;
            }
            minutesSum = minutesSum + (long)dayrecord.minutes;
            lastState.year = year;
            lastState.dayOfYear = dayOfYear;
        }

    }

    @Override
    public final void reset()
    {
        minutesSum = 0L;
        days = 0L;
        lastState.year = 0;
        lastState.dayOfYear = 0;
        includeToday = preferences.prefs.getBoolean("StatisticsIncludeTodayInBalance", false);
        // Today is fixed at the moment reset runs, not when accumulate is called.
        calendar = Calendar.getInstance();
    }

    @Override
    public final void restore(Bundle bundle)
    {
        minutesSum = bundle.getLong(KeyBuilder.build(new StringBuilder(), key, "_SUM"), 0L);
        days = bundle.getLong((new StringBuilder()).append(key).append("_DAYS").toString(), 0L);
    }

    @Override
    public final void describe(Context context, DisplayResult displayresult)
    {
        if (days > 0L)
        {
            // Example: 2880 minutes over 5 days gives 2880 / 7200 * 100, shown as 40.0%.
            displayresult.text = String.format("%2.1f%%", new Object[] {Double.valueOf(((double)minutesSum / (double)(days * 1440L)) * 100D)});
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
        // Must write the same _SUM and _DAYS keys that restore reads.
        bundle.putLong(SleepUtils.putLongAndStart(bundle, KeyBuilder.build(stringbuilder, key, "_SUM"), minutesSum, key).append("_DAYS").toString(), days);
    }

    public DailyPercentageStatistic(String s)
    {
        super(s);
    }
}
