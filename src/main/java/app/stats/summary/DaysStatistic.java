package app.stats.summary;

import android.content.Context;
import android.os.Bundle;

import java.util.Calendar;

import app.sleep.DayRecord;
import app.sleep.SettingsStore;
import app.sleep.SleepRecord;
import dates.DayKey;
import display.DisplayResult;
import util.KeyBuilder;

/**
 * Counts distinct days taken from each record's hindrances, ignoring days after host.end and,
 * unless enabled, today.
 */
public final class DaysStatistic
    extends Statistic
{
    /** Last day we've counted. */
    public DayKey lastDay;
    
    /** Counter. */
    public int days;
    
    /** Settings. */
    public SettingsStore settings;
    
    /** Today. */
    public Calendar today;
    
    /** Whether today is counted. */
    public boolean includeToday;
    
    /**
     * Initializes a new instance of the DaysStatistic class.
     * @param statisticKey Statistic key.
     */
    public DaysStatistic(String statisticKey)
    {
        super(statisticKey);
    }
    
    @Override
    public final void accumulate(SleepRecord record)
    {
        boolean started = false;
        // For a firstRow record with more than one entry the first entry is skipped. A single entry
        // is always processed.
        if (record.firstRow && record.days.size() > 1)
        {
            started = true;
        }
        
        for (int i = (started ? 1 : 0); i<record.days.size(); i++)
        {
            // Skip today if not selected in current settings.
            DayRecord day = (DayRecord) record.days.get(i);
            // Today is the calendar captured at reset, while the future check uses host.end.
            if (this.includeToday
                || day.year != this.today.get(Calendar.YEAR)
                || day.dayOfYear != this.today.get(Calendar.DAY_OF_YEAR))
            {
                // We ignore days in the future.
                int year = day.year;
                int day_of_year = day.dayOfYear;
                if (year < this.host.end.get(Calendar.YEAR)
                    || (year == this.host.end.get(Calendar.YEAR)
                        && day_of_year <= this.host.end.get(Calendar.DAY_OF_YEAR)))
                {
                    // A day is compared only with the last day counted, so duplicates are dropped
                    // only when adjacent in input order.
                    if (this.lastDay.year != year || this.lastDay.dayOfYear != day_of_year)
                    {
                        this.days++;
                    }
                    
                    this.lastDay.year = year;
                    this.lastDay.dayOfYear = day_of_year;
                }
            }
        }
    }
    
    @Override
    public final void reset()
    {
        this.days = 0;
        // Day 0 never occurs as a day of the year, so the first day seen is always counted.
        this.lastDay.year = 0;
        this.lastDay.dayOfYear = 0;
        this.includeToday = this.settings.prefs.getBoolean("StatisticsIncludeTodayInBalance", false);
        this.today = Calendar.getInstance();
    }
    
    @Override
    public final void restore(Bundle savedData)
    {
        // Only the count is restored; lastDay, today and includeToday keep their current values.
        this.days = savedData.getInt(this.key + "_DAYS", 0);
    }
    
    @Override
    public final void save(Bundle savedData)
    {
        savedData.putInt(KeyBuilder.build(new StringBuilder(), this.key, "_DAYS" ), this.days);
    }
    
    @Override
    public final void describe(Context context, DisplayResult out)
    {
        if (this.days > 0)
        {
            out.text = Integer.toString(this.days);
            out.status = 1;
        }
        else
        {
            out.text = "0";
            out.status = 5;
        }
    }
}
