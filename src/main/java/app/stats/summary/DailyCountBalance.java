/*
 * Counts distinct days and sums minutes from each record's day entries, keeping only days on or
 * before the host's end day and optionally leaving out today. reset must run before accumulate,
 * because it reads the include-today preference, takes the snapshot of today and clears lastDay.
 */
package app.stats.summary;

import java.util.Calendar;

import app.sleep.DayRecord;
import app.sleep.SettingsStore;
import app.sleep.SleepRecord;
import dates.DayKey;

public final class DailyCountBalance extends DurationAverageStat {
    public DayKey lastDay;
    public boolean includeToday;
    public Calendar today;

    public DailyCountBalance(String key, SettingsStore settings_) {
        super(key, settings_);
        lastDay = new DayKey();
    }

    @Override
    public final void accumulate(SleepRecord r) {
        int base = 0;
        // A firstRow record with more than one entry skips its first entry.
        if (r.firstRow && r.days.size()>1)
            base = 1;
        for (int i=base; i<r.days.size(); ++i) {
            DayRecord dr = (DayRecord) r.days.get(i);
            if (!includeToday && dr.year == today.get(Calendar.YEAR) &&
                    dr.dayOfYear == today.get(Calendar.DAY_OF_YEAR))
                continue; // skip today's events if they should not be included
            // An entry is kept only if its day is on or before host.end's day; for example, with
            // end on day 100 of a year, an entry on day 101 of that year is skipped.
            if (host.end.get(Calendar.YEAR) > dr.year ||
                    (host.end.get(Calendar.YEAR) == dr.year && host.end.get(Calendar.DAY_OF_YEAR) >= dr.dayOfYear)) {
                // A day is compared only with the previous kept entry, so several entries for one
                // day in a row add one to count.
                if (lastDay.year != dr.year || lastDay.dayOfYear != dr.dayOfYear)
                    count++;
                sum += dr.minutes;
                lastDay.year = dr.year;
                lastDay.dayOfYear = dr.dayOfYear;
            }
        }
    }

    @Override
    public final void reset() {
        super.reset();
        lastDay.year = 0;
        lastDay.dayOfYear = 0;
        includeToday = settings.prefs.getBoolean("StatisticsIncludeTodayInBalance", false);
        today = Calendar.getInstance();
    }
}
