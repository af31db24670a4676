/*
 * Groups consecutive day entries by day into dayTotal and pushes each finished day's total into
 * sum and samples when the day changes. finish flushes the last open day, and reset clears the
 * state and reads the include-today preference and today's date. save and restore carry the
 * unfinished dayTotal so it survives between calls.
 */
package app.stats.summary;

import android.os.Bundle;

import java.util.Calendar;

import app.sleep.DayRecord;
import app.sleep.SettingsStore;
import app.sleep.SleepRecord;
import dates.DayKey;
import util.KeyBuilder;

public final class DailySumBalance extends PopulationStdDevStat {
    public final SettingsStore settings;
    public final DayKey lastDay;

    public short dayTotal;
    public boolean includeToday;
    public Calendar today;

    public DailySumBalance(String key, SettingsStore settings_) {
        super(key);
        settings = settings_;
        lastDay = new DayKey();
    }

    @Override
    public final void accumulate(SleepRecord r) {
        int base = 0;
        if (r.firstRow && r.days.size()>1)
            base = 1;
        for (int i=base; i<r.days.size(); ++i) {
            DayRecord dr = (DayRecord) r.days.get(i);
            if (!includeToday && dr.year == today.get(Calendar.YEAR) &&
                    dr.dayOfYear == today.get(Calendar.DAY_OF_YEAR))
                continue; // skip today's events if they should not be included
            if (host.end.get(Calendar.YEAR) > dr.year ||
                    (host.end.get(Calendar.YEAR) == dr.year && host.end.get(Calendar.DAY_OF_YEAR) >= dr.dayOfYear)) {
                // A day is closed when the next kept entry is on another day; for example, entries
                // (day 5, 30), (day 5, 20), (day 6, 40) give the sample 50 here, and 40 later at
                // finish. A zero total never becomes a sample.
                if (dayTotal > 0 && (lastDay.year != dr.year || lastDay.dayOfYear != dr.dayOfYear)) {
                    sum += dayTotal;
                    samples.add(dayTotal);
                    dayTotal = 0;
                }
                // dayTotal is a short, so the compound assignment narrows the int sum back to
                // short.
                dayTotal += dr.minutes;
                lastDay.year = dr.year;
                lastDay.dayOfYear = dr.dayOfYear;
            }
        }
    }

    @Override
    public final void finish() {
        finished = true;
        // The last day has no later entry to close it, so it is flushed here.
        if (dayTotal > 0) {
            sum += dayTotal;
            samples.add(dayTotal);
            dayTotal = 0;
        }
    }

    @Override
    public final void reset() {
        super.reset();
        dayTotal = 0;
        lastDay.year = 0;
        lastDay.dayOfYear = 0;
        includeToday = settings.prefs.getBoolean("StatisticsIncludeTodayInBalance", false);
        today = Calendar.getInstance();
    }

    @Override
    public final void restore(Bundle b) {
        super.restore(b);
        // Reads the key + "_DAILY_SUM" entry that save writes, defaulting to 0 when absent.
        dayTotal = b.getShort(key + "_DAILY_SUM", (short)0);
    }

    @Override
    public final void save(Bundle b) {
        super.save(b);
        b.putShort(KeyBuilder.build(new StringBuilder(), key, "_DAILY_SUM"), dayTotal);
    }
}
