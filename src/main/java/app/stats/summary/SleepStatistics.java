/*
 * Builds a sleep summary over a chosen set of weekdays. reset clears every slot statistic and
 * fills days, mode 1 taking all seven weekdays minus those IconResolver.loadWeekendDays loads and
 * other modes only the loaded ones. accumulate feeds each record's day pieces straight into the
 * duration, daily-sum and frequency slots, then hands the whole record to the other slots under
 * their own weekday filters. finish finalizes each slot and updateSummary writes the heading at
 * items index 0. attach and reset must both precede accumulate, since it reads host.end, now and
 * scratch.
 */
package app.stats.summary;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;

import app.sleep.DayRecord;
import app.sleep.IconResolver;
import app.sleep.ReportHeading;
import app.sleep.ResultRow;
import app.sleep.SettingsStore;
import app.sleep.SleepRecord;
import app.sleep.SleepUtils;
import dates.DayKey;
import util.StringBuilders;

public final class SleepStatistics extends ListStatistic {
    /**
     * The slots StringBuilders.ordinal assigns must put an AmountStatistic at 0, a DailySumBalance
     * at 1 and a FrequencyStatistic at 12, or the casts in accumulate throw.
     */
    public final Statistic[] stats;
    public final int mode;
    public final SettingsStore settings;

    public boolean includeToday;
    /**
     * Holds Calendar DAY_OF_WEEK values as Integers; it is written to and read from the bundle by
     * save and restore.
     */
    public HashSet days;
    /**
     * The year and day of year of the last day piece counted, used to tell whether a piece starts
     * a new day.
     */
    public final DayKey lastSession;
    public Calendar now;
    public java.util.Calendar scratch;

    /**
     * Constructs a new statistics holder.
     * @param key the key for this statistic
     * @param settingsStore the settings store
     * @param m the statistics mode
     */
    public SleepStatistics(String key, SettingsStore settingsStore, int m) {
        super(key);
        mode = m;
        settings = settingsStore;
        days = new HashSet();
        lastSession = new DayKey();
        int statCount = StringBuilders.values(14).length;
        stats = new Statistic[statCount];
        Resources resources = settingsStore.context.getResources();

        // The heading goes in first so it sits at index 0, where updateSummary reads it back as a
        // ReportHeading.
        if (mode == 1) {
	    items.add(new ReportHeading(2131886894));
	} else {
	    items.add(new ReportHeading(2131886896));
	}
        
	// Each slot gets key plus its own suffix, so all slots share one bundle without their saved
	// values colliding.
	addStatistic(1, "\t" + resources.getString(2131886809) + ":",
              new AmountStatistic((new StringBuilder()).append(key).append("_DURATION_MEAN").toString(), settingsStore));
	

	addStatistic(2, SleepUtils.joinStrings("\t", resources.getString(2131886800)),
              new DailySumBalance((new StringBuilder()).append(key).append("_DURATION_SD").toString(), settingsStore));

	addStatistic(3, SleepUtils.joinStrings("\t", resources.getString(2131886843)),
              new MeanTimeStatistic((new StringBuilder()).append(key).append("_BEDTIME_MEAN").toString(), 5));
	addStatistic(4, SleepUtils.joinStrings("\t", resources.getString(2131886837)),
              new DeviationStatistic((new StringBuilder()).append(key).append("_BEDTIME_SD").toString(), 5));
	addStatistic(5, SleepUtils.joinStrings("\t", resources.getString(2131886842)),

              new MeanTimeStatistic((new StringBuilder()).append(key).append("_ASLEEP_TIME_MEAN").toString(), 4));

	addStatistic(6, SleepUtils.joinStrings("\t", resources.getString(2131886836)),
              new DeviationStatistic((new StringBuilder()).append(key).append("_ASLEEP_TIME_SD").toString(), 4));
	addStatistic(7, SleepUtils.joinStrings("\t", resources.getString(2131886890)),
              new SummaryStatistic((new StringBuilder()).append(key).append("_TIME_TO_FALL_ASLEEP_MEAN").toString(), 1));
	addStatistic(8, SleepUtils.joinStrings("\t", resources.getString(2131886891)),
              new ShortSumBalance((new StringBuilder()).append(key).append("_TIME_TO_FALL_ASLEEP_SD").toString(), 2));

	addStatistic(9, SleepUtils.joinStrings("\t", resources.getString(2131886892)),
              new SummaryStatistic((new StringBuilder()).append(key).append("_WAKETIME_MEAN").toString(), 4));
	addStatistic(10, SleepUtils.joinStrings("\t", resources.getString(2131886893)),
              new WakeTimeDeviationStat((new StringBuilder()).append(key).append("_WAKETIME_SD").toString()));
	addStatistic(11, SleepUtils.joinStrings("\t", resources.getString(2131886827)),
              new PeriodStatistic((new StringBuilder()).append(key).append("_LONGEST_UNINTERRUPTED_PERIOD").toString(), 0));

	addStatistic(12, SleepUtils.joinStrings("\t", resources.getString(2131886828)),
              new SummaryStatistic((new StringBuilder()).append(key).append("_LONGEST_UNINTERRUPTED_PERIOD_MEAN").toString(), 2));
	addStatistic(13, SleepUtils.joinStrings("\t", resources.getString(2131886796)),
              new FrequencyStatistic((new StringBuilder()).append(key).append("_NAP_FREQUENCY").toString(), 2131886801));
	addStatistic(14, SleepUtils.joinStrings("\t", resources.getString(2131886835)),
              new SumStatistic((new StringBuilder()).append(key).append("_QUALITY_MEAN").toString(), 1));
    }

    /**
     * Each call appends a ResultRow, so items holds the rows in the order the constructor adds
     * them, after the heading.
     */
    public final void addStatistic(int index, String fmt, Statistic stat) {
        stats[StringBuilders.ordinal(index)] = stat;
        items.add(new ResultRow(fmt, stat));
    }

    public final void accumulate(SleepRecord record) {
        Statistic[] statsArray = stats;
	// When a firstRow record has more than one day piece, the first piece is skipped.
	boolean skipFirstPiece = false;

        if (record.firstRow) {
            if (record.days.size() > 1) {
                skipFirstPiece = true;
            }
        }

        int pieceMinutes;

        for (int i = (skipFirstPiece ? 1 : 0); i < record.days.size(); i++) {
            DayRecord dayPiece = (DayRecord)record.days.get(i);
            // scratch and now come from reset, so reset must run before accumulate.
            scratch.set(Calendar.YEAR, dayPiece.year);
            scratch.set(Calendar.DAY_OF_YEAR, dayPiece.dayOfYear);

            // The int from scratch autoboxes to Integer, so it matches the Integers stored in
            // days.
            if (days.contains(scratch.get(Calendar.DAY_OF_WEEK))) {
                if (includeToday || dayPiece.year != now.get(Calendar.YEAR) || dayPiece.dayOfYear != now.get(Calendar.DAY_OF_YEAR)) {
                    // Pieces after the day of host.end are dropped, so host must already be
                    // attached.
                    if (host.end.get(Calendar.YEAR) > dayPiece.year || host.end.get(Calendar.YEAR) == dayPiece.year && host.end.get(Calendar.DAY_OF_YEAR) >= dayPiece.dayOfYear) {
                        boolean isNewDay;

                        // Consecutive pieces on the same day count as one day; a new day is any
                        // piece whose day differs from the previous counted piece.
                        if (lastSession.year == dayPiece.year && lastSession.dayOfYear == dayPiece.dayOfYear) {
                            isNewDay = false;
                        } else {
                            isNewDay = true;
                        }

                        DurationAverageStat durationStat = (AmountStatistic) statsArray[0];
                        pieceMinutes = dayPiece.minutes;
                        // Every piece adds its minutes but count rises once per day, so Monday
                        // pieces of 300 and 60 minutes give sum 360 with count 1.
                        durationStat.sum += (long) pieceMinutes;
                        if (isNewDay) {
                            durationStat.count += 1L;
                        }

                        // a new day closes the minutes collected for the previous one
			DailySumBalance durationSd = (DailySumBalance) statsArray[1];
			if (isNewDay) {
			    // Example: pieces Mon 300, Mon 60, Tue 420 leave dayTotal 300, then 360; Tuesday
			    // flushes 360 into sum and samples and restarts dayTotal at 420.
			    short dayMinutes = durationSd.dayTotal;
			    // Days with no minutes are not sampled. The current day's minutes stay in
			    // dayTotal until the next day begins.
			    if (dayMinutes > 0) {
				durationSd.sum += (long) dayMinutes;
				durationSd.samples.add(Short.valueOf(dayMinutes));
				durationSd.dayTotal = 0;
			    }
			}
			// dayTotal is a short and += narrows silently, so one day's sum must stay below
			// 32768.
			durationSd.dayTotal += pieceMinutes;

                        TotalAverageStat napFrequency = (FrequencyStatistic) statsArray[12];
                        // count rises for each counted piece of a type 2 record, so one spanning
                        // two counted days adds 2, while total rises once per new day.
                        boolean isEvening = record.type == 2;
			if (isNewDay) {
			    napFrequency.total += 1L;
			}
			if (isEvening) {
			    napFrequency.count += 1L;
			}
                        // Set only after all slots have used isNewDay, so the next piece compares
                        // against this one.
                        lastSession.year = dayPiece.year;
                        lastSession.dayOfYear = dayPiece.dayOfYear;
                    }
                }
            }
        }
	// Slots 10, 11 and 13 filter on the sleep time's weekday, type 1, today and the end date.
	if (days.contains(record.sleepTime.get(Calendar.DAY_OF_WEEK)) && record.type == 1
		&& (includeToday || record.sleepTime.get(Calendar.YEAR) != now.get(Calendar.YEAR) || record.sleepTime.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR))
		&& (host.end.get(Calendar.YEAR) > record.sleepTime.get(Calendar.YEAR)
		|| host.end.get(Calendar.YEAR) == record.sleepTime.get(Calendar.YEAR) && host.end.get(Calendar.DAY_OF_YEAR) >= record.sleepTime.get(Calendar.DAY_OF_YEAR))) {
		statsArray[10].accumulate(record);
		statsArray[11].accumulate(record);
		statsArray[13].accumulate(record);
	}
        // Slots 2 to 9 filter only on the weekday of wakeTime and on type 1.
        if(days.contains(record.wakeTime.get(Calendar.DAY_OF_WEEK)) && record.type == 1) {
		statsArray[2].accumulate(record);
		statsArray[3].accumulate(record);
		statsArray[4].accumulate(record);
		statsArray[5].accumulate(record);
		statsArray[6].accumulate(record);
		statsArray[7].accumulate(record);
		statsArray[8].accumulate(record);
		statsArray[9].accumulate(record);
		
	}
    }

    public final void reset() {
        Statistic[] statsArray = stats;

        for (int i = 0; i < statsArray.length; i++) {
            statsArray[i].reset();
        }

        includeToday = settings.prefs.getBoolean("StatisticsIncludeTodayInBalance", false);
        // Zeroing makes the first counted piece after reset always a new day.
        lastSession.year = 0;
        lastSession.dayOfYear = 0;
        // Today for the includeToday check is the day reset ran, not the day of each accumulate
        // call.
        now = java.util.Calendar.getInstance();
        scratch = java.util.Calendar.getInstance();
        days.clear();
        HashSet weekendDays = new HashSet();
        IconResolver.loadWeekendDays(settings, weekendDays);
        
        int day;
	if (mode == 1) {
           // 7 is Calendar.DAY_OF_WEEK, so the loop adds Sunday 1 through Saturday 7.
           for (day = now.getMinimum(7); day <= now.getMaximum(Calendar.DAY_OF_WEEK); day++) {
               days.add(Integer.valueOf(day));
           }
           days.removeAll(weekendDays);
        } else {
	days.addAll(weekendDays);
	}


    }

    public final void finish() {
        Statistic[] stats = this.stats;

        for (int i = 0; i < stats.length; i++) {
            stats[i].finish();
        }
        // Runs after every slot has finished, so the heading reads final counts.
        updateSummary();
    }

    public final void restore(Bundle savedInstanceState) {
        Statistic[] stats = this.stats;

        for (int i = 0; i < stats.length; i++) {
            stats[i].restore(savedInstanceState);
        }

        // Replaces days wholesale, so restore needs the _DAYS entry that save wrote under the same
        // key.
        days = (HashSet)savedInstanceState.getSerializable((new StringBuilder()).append(key).append("_DAYS").toString());
        updateSummary();
    }

    public final void save(Bundle savedInstanceState) {
        Statistic[] stats = this.stats;

        for (int i = 0; i < stats.length; i++) {
            stats[i].save(savedInstanceState);
        }
        savedInstanceState.putSerializable((new StringBuilder()).append(key).append("_DAYS").toString(), days);
    }

    public final void updateSummary() {
        ReportHeading heading = (ReportHeading)items.get(0);
        SettingsStore settings = this.settings;
        Context context = settings.context;
        Resources resources = context.getResources();
        int headingStringId = heading.titleRes;
        StringBuilder utility = new StringBuilder();
        Integer lastIntegerValue;
        int minValue;
        int maxValue;
        Iterator iterator;

        if (days.size() == 1) {
            utility.append(DateUtils.getDayOfWeekString(((Integer)days.iterator().next()).intValue(), 20));
        } else if (days.size() > 0) {
            // 8 and 0 lie outside the weekday range 1 to 7, so the first value sets both bounds.
            minValue = 8;
            maxValue = 0;

            for (iterator = days.iterator(); iterator.hasNext();) {
                lastIntegerValue = (Integer)iterator.next();

                if (lastIntegerValue.intValue() < minValue) {
                    minValue = lastIntegerValue.intValue();
                }

                if (lastIntegerValue.intValue() > maxValue) {
                    maxValue = lastIntegerValue.intValue();
                }
            }

            // A gapless run such as {2, 3, 4, 5, 6} has size 5 = 6 - 2 + 1 and prints as
            // Monday-Friday.
            if (days.size() == maxValue - minValue + 1) {
                utility.append(DateUtils.getDayOfWeekString(minValue, 20)).append('-').append(DateUtils.getDayOfWeekString(maxValue, 20));
            } else if (days.contains(1) && days.contains(7)) {
                // a range that wraps around the end of the week
                int i1;
                int utilityPropertyIndex;

                // Walks down from Saturday and then up from Sunday, counting the wrapped run in
                // i1; for {6, 7, 1, 2} the start ends at 6, the end at 2 and i1 at 4, giving
                // Friday-Monday.
                for (i1 = 2, utilityPropertyIndex = 7; utilityPropertyIndex > 2 && days.contains(Integer.valueOf(utilityPropertyIndex - 1)); i1++) {
                    utilityPropertyIndex--;
                }

                for (minValue = 1; minValue < 6 && days.contains(Integer.valueOf(minValue + 1)); minValue++) {
                    i1++;
                }

                // If the run misses some days in the set, nothing is appended and the comma list
                // below is used.
                if (i1 == days.size()) {
                    utility.append(DateUtils.getDayOfWeekString(utilityPropertyIndex, 20)).append('-').append(DateUtils.getDayOfWeekString(minValue, 20));
                }
            }

            // The comma list follows the HashSet's iteration order, not weekday order, and an
            // empty days set leaves an empty label.
            if (utility.length() == 0) {
                for (iterator = days.iterator(); iterator.hasNext();) {
                    lastIntegerValue = (Integer)iterator.next();

                    if (utility.length() > 0) {
                        utility.append(',');
                    }
                    utility.append(DateUtils.getDayOfWeekString(lastIntegerValue.intValue(), 20));
                }
            }
        }
        heading.title = resources.getString(headingStringId, new Object[] { utility.toString() });
        // The value shows the duration slot's count, the number of distinct days that passed every
        // filter in accumulate.
        heading.value = Long.toString(((DurationAverageStat)stats[0]).count) + " " + settings.context.getResources().getString(2131886801);
    }
}
