package app.stats.summary;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;

import java.util.Calendar;

import app.sleep.DayRecord;
import app.sleep.IconResolver;
import app.sleep.SettingsStore;
import app.sleep.SleepContract;
import app.sleep.SleepRecord;
import app.sleep.SleepUtils;
import dates.DayKey;
import display.DisplayResult;
import app.query.QueryBounds;
import util.KeyBuilder;
import util.StringBuilders;

/**
 * A leaf in a {@link Statistic} object tree used to record and report the
 * balance between target sleep amounts and actual sleep amounts over a
 * period of days.
 */
public final class BalanceStatistic extends Statistic
{


public final int type;
public final SettingsStore settings;
public long sumMinutes;
public long daysCount;
public boolean finished;
public final DayKey startDate;
public final DayKey endDate;


/**
 * Constructor.
 *
 * @param key The key identifying this node.
 * @param settings The settings store for preferences and the context.
 * @param type The kind of period the balance is computed over.
 */
public BalanceStatistic(String key, SettingsStore settings, int type)
    {
    super(key);

    this.type = type;
    this.settings = settings;
    this.startDate = new DayKey();
    this.endDate = new DayKey();

    return;
    }


/**
 * Add the minutes of the record's days that fall within the period.
 *
 * @param period The sleep record to accumulate.
 */
@Override
public final void accumulate(SleepRecord period)
    {
    // Iterate through the record's days.
    for (int count = 0; count < period.days.size(); ++count)
        {
        // If the day is in the relevant period...
        DayRecord hindrance = (DayRecord) period.days.get(count);

        // This is an inclusive range test on (year, day of year) pairs, compared in that order.
        // Each day record is tested on its own, so a record that crosses the edge of the range
        // adds only the minutes of its in-range days. Minutes are not de-duplicated across
        // records.
        if (((startDate.year < hindrance.year) || ((startDate.year == hindrance.year) &&
                (startDate.dayOfYear <= hindrance.dayOfYear))) &&
                ((endDate.year > hindrance.year) || ((endDate.year == hindrance.year) &&
                (endDate.dayOfYear >= hindrance.dayOfYear))))
            // Add all of its minutes to the sleep time total.
            sumMinutes += hindrance.minutes;
        }

    return;
    }


/**
 * Clear the results and compute the start and end days of the period.
 */
@Override
public final void reset()
    {
    // Clear the result variables.
    this.sumMinutes = 0;
    this.daysCount = 0;
    this.finished = false;

    // The default is false, which leaves the current, unfinished day out of the balance.
    boolean showToday = settings.prefs.getBoolean("StatisticsIncludeTodayInBalance", false);

    // Start both calendars at the current date and time.
    Calendar currentDay = Calendar.getInstance();
    Calendar workingDay = (Calendar)currentDay.clone();
    int dayOffset;

    switch (StringBuilders.ordinal(this.type))
        {
        case 3:
            // The offset reaches back to the first day of the year. On that first day, with today
            // excluded, the period would be empty, so it moves back one year and covers the whole
            // previous year up to yesterday.
            dayOffset = currentDay.get(Calendar.DAY_OF_YEAR) - 1;

            if ((dayOffset == 0) && !showToday)
                currentDay.add(Calendar.YEAR, -1);

            break;

        case 2:
            // The same rule applies per month: on the first of the month, with today excluded, the
            // period becomes the whole previous month.
            dayOffset = currentDay.get(Calendar.DAY_OF_MONTH) - 1;

            if ((dayOffset == 0) && !showToday)
                currentDay.add(Calendar.MONTH, -1);

            break;

        case 1:
            int firstDay = IconResolver.getFirstWorkday(settings);
            int currentDow = currentDay.get(Calendar.DAY_OF_WEEK);

            // This counts days back to the most recent first workday, using Calendar.SATURDAY (7)
            // as the week length. For example, with Monday (2) as the first workday and today
            // Sunday (1), the start is 7 - (2 - 1) = 6 days back.
            if (currentDow > firstDay)
                dayOffset = currentDow - firstDay;
            else if (currentDow < firstDay)
                dayOffset = Calendar.SATURDAY - (firstDay - currentDow);
            else
                dayOffset = 0;

            // On the first workday itself, with today excluded, the period is the previous full
            // seven days ending yesterday.
            if ((dayOffset == 0) && !showToday)
                dayOffset = Calendar.SATURDAY;

            break;

        case 0:
            // The period is always three days: today and the two days before it, or the three days
            // before today.
            dayOffset = (showToday ? 2 : 3);
            break;

        default:
            dayOffset = 0;
            break;
        }

    // Set the bottom of this calendar period.
    currentDay.add(Calendar.DAY_OF_MONTH, -dayOffset);
    startDate.year = currentDay.get(Calendar.YEAR);
    startDate.dayOfYear = currentDay.get(Calendar.DAY_OF_YEAR);

    // Set the top of this calendar period to today, or to yesterday.
    if (!showToday)
        workingDay.add(Calendar.DAY_OF_YEAR, -1);

    endDate.year = workingDay.get(Calendar.YEAR);
    endDate.dayOfYear = workingDay.get(Calendar.DAY_OF_YEAR);

    return;
    }


/**
 * Move the start date up to the earliest record and count the days in the
 * period.
 */
@Override
public final void finish()
    {
    // Query the database for the earliest record.
    ContentResolver database = this.settings.context.getContentResolver();
    Cursor record = database.query(SleepContract.getHistoryUri(settings.context),
            new String[]{"MIN(wake)"},
            null,
            null,
            null);

    // If there is a record, determine if it is later than adjusted start date.
    if (record.moveToFirst())
        if (record.getColumnCount() == 1)
            {
            // Extract the date portions.
            long milliseconds = record.getLong(0) * DateUtils.SECOND_IN_MILLIS;
            Calendar startCal = Calendar.getInstance();

            startCal.setTimeInMillis(milliseconds);

            int year = startCal.get(Calendar.YEAR);
            int dayOfYear = startCal.get(Calendar.DAY_OF_YEAR);

            // The earliest wake time is stored in seconds. The start moves up only when that
            // record falls later, so days before any sleep data are not counted against the
            // target.
            if ((startDate.year < year) || ((startDate.year == year) && (startDate.dayOfYear < dayOfYear)))
                {
                startDate.year = year;
                startDate.dayOfYear = dayOfYear;
                }
            }

    // If the start and end dates are in the same year, determine the new
    // number of days in the period.
    if (startDate.year == endDate.year)
        daysCount = endDate.dayOfYear - startDate.dayOfYear + 1;
    // Otherwise total up the days in the period over years.
    else
        {
        // Days are counted inclusively: within one year, start day 10 to end day 16 gives 7.
        // Across years, the count is the days left in the start year, plus the full years between,
        // plus the end date's day of year.
        Calendar workCal = Calendar.getInstance();

        // First get the days remaining before the end of the first year...
        workCal.set(Calendar.YEAR, startDate.year);
        workCal.set(Calendar.HOUR_OF_DAY, 12);
        workCal.set(Calendar.MINUTE, 0);
        // On the last day of the year, DAY_OF_YEAR equals the year's length, 365 or 366. For
        // example, start day 360 of a 365-day year leaves 6 days, including the start.
        workCal.set(Calendar.DAY_OF_YEAR, workCal.getActualMaximum(Calendar.DAY_OF_YEAR));
        daysCount = workCal.get(Calendar.DAY_OF_YEAR) - startDate.dayOfYear + 1;

        // Add in the days for the years in between.
        for (int currentYear = startDate.year + 1; currentYear < endDate.year; ++currentYear)
            {
            workCal.set(Calendar.YEAR, currentYear);
            daysCount += workCal.get(Calendar.DAY_OF_YEAR);
            }

        // Add in the total days of the end year to the total.
        daysCount += endDate.dayOfYear;
        }

    // Dispose of the cursor and mark this statistic as finished.
    record.close();

    this.finished = true;

    return;
    }


/**
 * A method to receive bounds information from the top parent node.
 *
 * @param  bounds The QueryBounds wrapping the parameters for this set of
 *         results.
 */
@Override
public final void attach(QueryBounds bounds)
    {
    this.host = bounds;

    // Type 5 takes its range from the query bounds instead of the clock. Without showToday, an end
    // that falls on today or later is clamped to yesterday.
    if (this.type == 5)
        {
        // Extract the earliest date to include results from.
        startDate.year = bounds.start.get(Calendar.YEAR);
        startDate.dayOfYear = bounds.start.get(Calendar.DAY_OF_YEAR);

        // Figure out the latest date to report, as restricted by preferences.
        boolean showToday = this.settings.prefs.getBoolean("StatisticsIncludeTodayInBalance", false);

        if (showToday)
            {
            endDate.year = bounds.end.get(Calendar.YEAR);
            endDate.dayOfYear = bounds.end.get(Calendar.DAY_OF_YEAR);
            }
        else
            {
            Calendar today = Calendar.getInstance();

            if (((today.get(Calendar.YEAR) == bounds.end.get(Calendar.YEAR)) &&
                    (today.get(Calendar.DAY_OF_YEAR) == bounds.end.get(Calendar.DAY_OF_YEAR))) ||
                    today.before(bounds.end))
                {
                today.add(Calendar.DAY_OF_YEAR, -1);
                today.set(Calendar.HOUR_OF_DAY, today.getActualMinimum(Calendar.HOUR_OF_DAY));
                today.set(Calendar.MINUTE, today.getActualMinimum(Calendar.MINUTE));
                today.set(Calendar.SECOND, today.getActualMinimum(Calendar.SECOND));
                today.set(Calendar.MILLISECOND, today.getActualMinimum(Calendar.MILLISECOND));
                endDate.year = today.get(Calendar.YEAR);
                endDate.dayOfYear = today.get(Calendar.DAY_OF_YEAR);
                }
            else
                {
                endDate.year = bounds.end.get(Calendar.YEAR);
                endDate.dayOfYear = bounds.end.get(Calendar.DAY_OF_YEAR);
                }
            }
        }

    return;
    }


/**
 * Restore state information from the given Bundle into the node tree.
 *
 * @param  state A Bundle containing statistics state information.
 */
@Override
public final void restore(Bundle state)
    {
    StringBuilder buffer = new StringBuilder();

    // The keys read here must match those that save() writes for the sum, the day count and the
    // finished flag. A missing key falls back to zero or false.
    this.sumMinutes = state.getLong(KeyBuilder.build(buffer, this.key, "_SUM"), 0);
    this.daysCount = state.getLong(this.key + "_DAYS", 0);
    this.finished = state.getBoolean(this.key + "_FINISHED", false);

    return;
    }


/**
 * Build the summary String for this {@link Statistic} and return it to the
 * parent node.
 *
 * @param  context A Context to resolve resources and preferences.
 * @param  result A DisplayResult object to receive the described result.
 */
@Override
public final void describe(Context context, DisplayResult result)
    {
    // If this leaf pulled its parameters from the current date...
    if ((this.type == 5) ||
            ((this.host != null) && (this.host.endMode == TimerMode.NOW)))
        // Make sure the node has a non-zero count...
        if (this.daysCount > 0)
            {
            int average;

            if (this.daysCount > 0)
                {
                // The balance is minutes slept minus TargetMinutes (default 480) for each day. For
                // example, 3 days and 1500 minutes give 1500 - 1440 = 60, shown as "+1:00" with
                // status 2.
                average = (int)(this.sumMinutes - (this.settings.prefs.getInt("TargetMinutes", 480) * this.daysCount));
                }
            else
                average = Integer.MIN_VALUE;

            if (average >= 0)
                {
                result.text = String.format("+%d:%02d",
                        average / 60,
                        average % 60);
                result.status = 2;
                }
            else
                {
                // Java division and remainder truncate toward zero, so -90 gives -1 and -30.
                // Taking abs of each part yields "-1:30" with status 4.
                result.text = String.format("-%d:%02d",
                        Math.abs(average / 60),
                        Math.abs(average % 60));
                result.status = 4;
                }
            }
        // Otherwise issue an empty result.
        else
            {
            // A period with no counted days gives "?" with status 5, which is also the case after
            // reset() when finish() has not run.
            result.text = "?";
            result.status = 5;
            }

    else
        {
        // Ranges not taken from the current date or from type 5 bounds report no balance.
        result.text = "?";
        result.status = 5;
        }

    return;
    }


/**
 * Serialize state information from the node tree into the given Bundle.
 *
 * @param  state A Bundle in which to place statistics state information.
 */
@Override
public final void save(Bundle state)
    {
    StringBuilder buffer = new StringBuilder();

    String sumKey = KeyBuilder.build(buffer, this.key, "_SUM");
    String daysKey = SleepUtils.putLongAndStart(state, sumKey, this.sumMinutes, this.key).append("_DAYS").toString();
    String finishedKey = SleepUtils.putLongAndStart(state, daysKey, this.daysCount, this.key).append("_FINISHED").toString();

    state.putBoolean(finishedKey, this.finished);

    return;
    }


}
