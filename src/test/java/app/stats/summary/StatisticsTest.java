/*
 * Runs a fixed set of history rows through the full list of statistics the way the statistics
 * screen does, and checks the text each row displays. Rows are inserted through the content
 * provider, read back in sleep order into one reused SleepRecord, and passed to every statistic
 * between its reset/attach and finish calls. Figures are read through describe into a
 * DisplayResult. The long test also renders a group into an HTML report and checks that state
 * saved to a Bundle restores the same figures. Two short tests cover the credit since last night
 * and the setting that includes today.
 */
package app.stats.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.appcompat.app.AppCompatActivity;

import app.query.QueryBounds;
import app.sleep.Aid;
import app.sleep.AidCategory;
import app.sleep.Category;
import app.sleep.CompositeAdapter;
import app.sleep.DreamQuality;
import app.sleep.DreamType;
import app.sleep.Hindrance;
import app.sleep.HtmlReportWriter;
import app.sleep.IconResolver;
import app.sleep.IntPair;
import app.sleep.PresetItem;
import app.sleep.ReportHeading;
import app.sleep.ResultRow;
import app.sleep.RuleList;
import app.sleep.SelectionSet;
import app.sleep.SettingsStore;
import app.sleep.SleepAid;
import app.sleep.SleepContract;
import app.sleep.SleepRecord;
import app.sleep.SleepUtils;
import app.sleep.Sound;
import app.sleep.TestData;
import dates.DayKey;
import display.DisplayResult;
import format.StatFormatter;
import labels.BedtimeLabelFormatter;
import util.StringBuilders;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The statistics rows computed from history records, the way the statistics screen runs them. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SettingsStore settings = new SettingsStore(context);

    @After
    public void closeDatabase() {
        TestData.closeDatabase();
    }

    /**
     * clear() zeroes every field, seconds and milliseconds included, so each time is an exact
     * minute of January 2024 in the default zone; day 15 is a Monday.
     */
    private static Calendar at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.JANUARY, day, hour, minute);
        return c;
    }

    /**
     * Works on a clone, so the caller's calendar is left unchanged. A negative count moves
     * forward, as the ago(earlier, -60) call further down does to get one hour later.
     */
    private static Calendar ago(Calendar now, int minutes) {
        Calendar c = (Calendar) now.clone();
        c.add(Calendar.MINUTE, -minutes);
        return c;
    }

    /**
     * Times are stored as whole seconds since the epoch. A null bedtime leaves the column unset,
     * as for naps, while null strings are put explicitly.
     */
    private void insert(Calendar bedtime, Calendar sleep, Calendar wake, int type, int quality, String holes,
                        String dreams, String aid, String hindrances, String tags) {
        ContentValues v = new ContentValues();
        if (bedtime != null) {
            v.put("bedtime", bedtime.getTimeInMillis() / 1000);
        }
        v.put("sleep", sleep.getTimeInMillis() / 1000);
        v.put("wake", wake.getTimeInMillis() / 1000);
        v.put("type", type);
        v.put("quality", quality);
        v.put("holes", holes);
        v.put("dreams", dreams);
        v.put("aid", aid);
        v.put("hindrances", hindrances);
        v.put("tags", tags);
        context.getContentResolver().insert(SleepContract.getHistoryUri(context), v);
    }

    /**
     * The start mode is always FIXED; only the end mode varies, with NOW used by the two tests
     * that count up to the present.
     */
    private static QueryBounds bounds(Calendar start, Calendar end, TimerMode endMode) {
        QueryBounds bounds = new QueryBounds();
        bounds.start = start;
        bounds.end = end;
        bounds.startMode = TimerMode.FIXED;
        bounds.endMode = endMode;
        return bounds;
    }

    /** The statistics pass of the statistics screen: history rows read into one SleepRecord. */
    private void compute(List<Statistic> stats, QueryBounds bounds) {
        // The order matters: reset, then attach the bounds, then accumulate each row, then finish.
        // The restore at the end of the long test follows the same attach-before-use order.
        for (Statistic stat : stats) {
            stat.reset();
        }
        // Sorting by sleep time feeds the statistics in time order, and firstRow below marks the
        // earliest record.
        try (Cursor c = context.getContentResolver().query(SleepContract.getHistoryUri(context),
                SleepContract.historyColumns, null, null, "datetime(sleep, 'unixepoch') ASC")) {
            // A single record is filled anew for every row instead of being allocated per row, so
            // every field that a row can lack has to be set explicitly.
            SleepRecord record = new SleepRecord();
            record.bedtime = Calendar.getInstance();
            record.sleepTime = Calendar.getInstance();
            record.wakeTime = Calendar.getInstance();
            record.holes = new RuleList(1);
            record.aids = new SelectionSet(context, 0);
            record.hindrances = new BedtimeLabelFormatter(context, 14);
            record.tags = new SelectionSet(context, 1);
            record.dreams = new RuleList(0);
            for (Statistic stat : stats) {
                stat.attach(bounds);
            }
            while (c.moveToNext()) {
                record.sleepId = c.getInt(c.getColumnIndex("_id"));
                // Naps are inserted without a bedtime. Setting it to the epoch keeps the previous
                // row's bedtime from leaking into this one through the reused calendar.
                if (c.isNull(c.getColumnIndex("bedtime"))) {
                    record.bedtime.setTimeInMillis(0);
                } else {
                    SleepUtils.setCalendarFromCursor(c, c.getColumnIndex("bedtime"), 1000L, record.bedtime);
                }
                SleepUtils.setCalendarFromCursor(c, c.getColumnIndex("sleep"), 1000L, record.sleepTime);
                SleepUtils.setCalendarFromCursor(c, c.getColumnIndex("wake"), 1000L, record.wakeTime);
                record.holes.parse(c.getString(c.getColumnIndex("holes")));
                // The stored type, 0 for a night or 1 for a nap, is used as an array index.
                record.type = StringBuilders.values(2)[c.getInt(c.getColumnIndex("type"))];
                record.quality = c.getInt(c.getColumnIndex("quality"));
                record.dreams.parse(c.getString(c.getColumnIndex("dreams")));
                record.aids.load(c.getString(c.getColumnIndex("aid")));
                record.hindrances.parse(c.getString(c.getColumnIndex("hindrances")));
                record.tags.load(c.getString(c.getColumnIndex("tags")));
                // Minutes asleep are the difference of whole-minute times less each hole's length.
                // For the first night, 23:00 to 07:00 gives 480, and the 60-90 hole takes off 30,
                // leaving 450. The value is held in a short, so it covers spans up to 32767
                // minutes.
                record.minutesAsleep = (short) (record.wakeTime.getTimeInMillis() / 60000 - record.sleepTime.getTimeInMillis() / 60000);
                for (int i = 0; i < record.holes.items.size(); i++) {
                    IntPair hole = record.holes.getItem(i);
                    record.minutesAsleep -= (short) (hole.second - hole.first);
                }
                // The per-day split and the asleep ranges both cut out the holes, so a hole also
                // shortens the longest uninterrupted period.
                record.days = IconResolver.splitIntoDays(record.sleepTime, record.wakeTime, record.holes);
                record.asleepRanges = IconResolver.buildCalendarRanges(record.sleepTime, record.wakeTime, record.holes);
                record.firstRow = c.isFirst();
                for (Statistic stat : stats) {
                    stat.accumulate(record);
                }
            }
        }
        for (Statistic stat : stats) {
            stat.finish();
        }
    }

    /**
     * Each statistic writes its display text into a fresh DisplayResult, and only that text is
     * compared.
     */
    private String text(Statistic stat) {
        DisplayResult result = new DisplayResult();
        stat.describe(context, result);
        return result.text;
    }

    /** What each row of the list shows: a heading's value or a result. */
    private List<String> shown(List<Statistic> stats) {
        ArrayList<String> shown = new ArrayList<>();
        for (Statistic stat : stats) {
            if (!(stat instanceof ListStatistic)) {
                shown.add(stat.key + "=" + text(stat));
                continue;
            }
            for (Object row : ((ListStatistic) stat).items) {
                if (row instanceof ReportHeading) {
                    shown.add(((ReportHeading) row).value);
                } else if (((ResultRow) row).mode == 1) {
                    shown.add((String) ((ResultRow) row).payload);
                } else {
                    shown.add(text((Statistic) ((ResultRow) row).payload));
                }
            }
        }
        return shown;
    }

    private List<String> shown(Statistic stat) {
        List<String> rows = shown(Arrays.asList(stat));
        // For a single plain statistic the key prefix is dropped, so callers compare against the
        // bare figure.
        return stat instanceof ListStatistic ? rows : Arrays.asList(text(stat));
    }

    /**
     * Formats through the platform's time format, so the expected strings follow the test locale's
     * 12- or 24-hour setting. The day is arbitrary because only the hour and minute are shown.
     */
    private String clock(int hour, int minute) {
        return DateFormat.getTimeFormat(context).format(at(1, hour, minute).getTime());
    }

    /**
     * Fails with the missing key as its message, so a renamed statistic shows up at once.
     */
    private static Statistic find(List<Statistic> stats, String key) {
        for (Statistic stat : stats) {
            if (stat.key.equals(key)) {
                return stat;
            }
        }
        throw new AssertionError(key);
    }

    /**
     * Gives eight statistics per group item, each keyed as group, metric, "_" and the item's key.
     * group() reads them by position, so the order here must match its casts.
     */
    private Object[] entry(String group, String item) {
        String k = "_" + item;
        return new Object[] {new AmountStatistic(group + "_DURATION_MEAN" + k, settings),
                new ShortSumBalance(group + "_DURATION_STANDARD_DEVIATION" + k, 1),
                new SummaryStatistic(group + "_TIME_TO_FALL_ASLEEP_MEAN" + k, 1),
                new ShortSumBalance(group + "_TIME_TO_FALL_ASLEEP_STANDARD_DEVIATION" + k, 2),
                new PeriodStatistic(group + "_LONGEST_UNINTERRUPTED_PERIOD" + k, 0),
                new SummaryStatistic(group + "_LONGEST_UNINTERRUPTED_PERIOD_MEAN" + k, 2),
                new SumStatistic(group + "_QUALITY_MEAN" + k, 1), new StatFormatter(group + k)};
    }

    /**
     * Type 0 wraps Sound items, type 1 wraps PresetItem hindrances, and any other type wraps Aid
     * tags. A null item stands for "no entry" and is keyed NONE.
     */
    private GroupedStatistic group(String key, int type, Object... items) {
        GroupedStatistic group = new GroupedStatistic(key, type);
        group._settings = settings;
        group._entries = new ArrayList();
        for (Object item : items) {
            Object[] e = entry(key, item == null ? "NONE" : item instanceof Sound ? ((Sound) item).getKey()
                    : item instanceof Aid ? ((Aid) item).toStorageKey() : ((PresetItem) item).getKey());
            if (type == 0) {
                group._entries.add(new StatisticsBundle((Sound) item, (AmountStatistic) e[0], (ShortSumBalance) e[1], (SummaryStatistic) e[2],
                        (ShortSumBalance) e[3], (PeriodStatistic) e[4], (SummaryStatistic) e[5], (SumStatistic) e[6], (StatFormatter) e[7]));
            } else if (type == 1) {
                group._entries.add(new StatComponents((PresetItem) item, (AmountStatistic) e[0], (ShortSumBalance) e[1], (SummaryStatistic) e[2],
                        (ShortSumBalance) e[3], (PeriodStatistic) e[4], (SummaryStatistic) e[5], (SumStatistic) e[6], (StatFormatter) e[7]));
            } else {
                group._entries.add(new StatisticsHolder((Aid) item, (AmountStatistic) e[0], (ShortSumBalance) e[1], (SummaryStatistic) e[2],
                        (ShortSumBalance) e[3], (PeriodStatistic) e[4], (SummaryStatistic) e[5], (SumStatistic) e[6], (StatFormatter) e[7]));
            }
        }
        return group;
    }

    /** The statistics of the screen, built as the statistics screen builds them. */
    private List<Statistic> statistics() {
        ArrayList<Statistic> all = new ArrayList<>();
        all.add(new PeriodStatistic("RECORDS_ANALYZED", 1));
        DaysStatistic days = new DaysStatistic("DAYS_ANALYZED");
        days.settings = settings;
        days.lastDay = new DayKey();
        all.add(days);
        all.add(new BalanceStatistic("BALANCE_ENTIRE_PERIOD", settings, 5));
        all.add(new TimedCreditBalance("CREDIT_DEBIT_ENTIRE_PERIOD", settings, 4));
        all.add(new DailyCountBalance("DAILY_SLEEP_PATTERN_MEAN", settings));
        all.add(new DailySumBalance("DAILY_SLEEP_PATTERN_STANDARD_DEVIATION", settings));
        EventCountStat naps = new EventCountStat("DAILY_SLEEP_PATTERN_NAP_FREQUENCY", R.string.stats_unit_days);
        naps.target = new GregorianCalendar(1, 0, 1);
        all.add(naps);
        all.add(new ModeAverageBalance("DAILY_SLEEP_PATTERN_NAP_DURATION_MEAN", settings, 0));
        all.add(new ShortSumBalance("DAILY_SLEEP_PATTERN_NAP_DURATION_STANDARD_DEVIATION", 0));
        all.add(new SummaryStatistic("DAILY_SLEEP_PATTERN_NAP_SLEEP_PERCENT", 0));

        StatisticsGroup nightly = new StatisticsGroup("NIGHTLY_SLEEP_PATTERN");
        nightly.children = new Statistic[15];
        TargetDurationStat target = new TargetDurationStat("NIGHTLY_TARGET_FREQUENCY", R.string.stats_unit_nights);
        target.settings = settings;
        Statistic[] rows = {new AmountStatistic("NIGHTLY_DURATION_MEAN", settings), new ShortSumBalance("NIGHTLY_DURATION_SD", 1),
                new MeanTimeStatistic("NIGHTLY_BEDTIME_MEAN", 3), new DeviationStatistic("NIGHTLY_BEDTIME_SD", 3),
                new MeanTimeStatistic("NIGHTLY_ASLEEP_TIME_MEAN", 2), new DeviationStatistic("NIGHTLY_ASLEEP_TIME_SD", 2),
                new SummaryStatistic("NIGHTLY_TIME_TO_FALL_ASLEEP_MEAN", 1), new ShortSumBalance("NIGHTLY_TIME_TO_FALL_ASLEEP_SD", 2),
                new SummaryStatistic("NIGHTLY_WAKETIME_MEAN", 4), new WakeTimeDeviationStat("NIGHTLY_WAKETIME_SD"),
                new PeriodStatistic("NIGHTLY_LONGEST_UNINTERRUPTED_PERIOD", 0),
                new SummaryStatistic("NIGHTLY_LONGEST_UNINTERRUPTED_PERIOD_MEAN", 2), target,
                new SumStatistic("NIGHTLY_QUALITY_MEAN", 1), new SummaryStatistic("NIGHTLY_HOLE_FREQUENCY", 3)};
        for (int i = 0; i < rows.length; i++) {
            // Rows take positions starting at 1, in the order of the array above, which is the
            // order the nightly group lists its results.
            nightly.addStatistic(i + 1, rows[i].key, rows[i]);
        }
        all.add(nightly);
        all.add(new SleepStatistics("WEEKDAY", settings, 1));
        all.add(new SleepStatistics("WEEKEND_DAY", settings, 2));
        all.add(new SleepStatisticsGroup("NIGHT_SLEEP_WITHOUT_NAP", settings, false));
        all.add(new SleepStatisticsGroup("NIGHT_SLEEP_AFTER_NAP", settings, true));

        all.add(new SummaryStatistic("NIGHTS_WITHOUT_HOLES_PERCENTAGE", 8));
        all.add(new ModeAverageBalance("NIGHTS_WITHOUT_HOLES_SLEEP_DURATION_MEAN", settings, 2));
        all.add(new SumStatistic("NIGHTS_WITHOUT_HOLES_QUALITY_MEAN", 3));
        all.add(new SummaryStatistic("NIGHTS_WITH_HOLES_PERCENTAGE", 6));
        all.add(new ModeAverageBalance("NIGHTS_WITH_HOLES_SLEEP_DURATION_MEAN", settings, 1));
        all.add(new SumStatistic("NIGHTS_WITH_HOLES_QUALITY_MEAN", 2));
        all.add(new SummaryStatistic("NIGHTS_WITH_HOLES_HOLE_FREQUENCY", 5));
        all.add(new SummaryStatistic("NIGHTS_WITH_HOLES_PER_HOLE_DURATION_MEAN", 9));
        all.add(new SummaryStatistic("NIGHTS_WITH_HOLES_TOTAL_HOLE_DURATION_MEAN", 7));
        all.add(new DurationTotalStat("NIGHTS_WITH_HOLES_TOTAL_SLEEP_LOST", 2));

        all.add(new SleepCounterStat("DREAM_ANY_FREQUENCY", R.string.stats_unit_sleeps));
        StatisticsManager dreams = new StatisticsManager("DREAMS");
        dreams.settings = settings;
        dreams.moods = new ArrayList<>();
        dreams.keyedStats = new ArrayList<>();
        // One set of mood statistics is built per DreamQuality value, and one frequency per
        // DreamType further down; the DREAMS rows follow these enum orders.
        for (DreamQuality quality : DreamQuality.values()) {
            MoodStatistics mood = new MoodStatistics();
            mood.mood = quality;
            mood.frequency = new FrequencyStatistic("DREAMS_FREQUENCY_" + quality, R.string.stats_unit_nights);
            mood.amount = new AmountStatistic("DREAMS_DURATION_MEAN_" + quality, settings);
            mood.timeOfDay = new ShortSumBalance("DREAMS_DURATION_STANDARD_DEVIATION_" + quality, 1);
            mood.minutes = new SumStatistic("DREAMS_QUALITY_MEAN_" + quality, 1);
            mood.minutesNight = new SumStatistic("DREAMS_MOOD_MEAN_" + quality, 0);
            dreams.moods.add(mood);
        }
        for (DreamType type : DreamType.values()) {
            KeyedStatistic keyed = new KeyedStatistic();
            keyed.statistic = type;
            keyed.frequency = new FrequencyStatistic("DREAMS_FREQUENCY_" + type, R.string.stats_unit_dreams);
            dreams.keyedStats.add(keyed);
        }
        all.add(dreams);

        all.add(new SleepCounterStat("AIDS_ANY_FREQUENCY"));
        all.add(new EventCountStat("AID_CLASS_HERBAL_FREQUENCY", AidCategory.HERBAL, 0));
        // The aid group lists NONE first, so nights without an aid form the first block of rows.
        // Valerian is in no record and contributes no rows.
        all.add(group("AID_STAT", 0, new Sound(SleepAid.NONE), new Sound(SleepAid.MELATONIN), new Sound(SleepAid.VALERIAN)));
        all.add(new EventCountStat("HINDRANCE_CLASS_NOISE_FREQUENCY", Category.NOISE, 2));
        all.add(group("HINDRANCE_STAT", 1, null, new PresetItem(Hindrance.DOG_BARKING)));
        all.add(group("TAG_STAT", 2, null, Aid.parse(context, "HOTEL")));

        DailyPercentageStatistic sleeping = new DailyPercentageStatistic("LIFE_SPENT_SLEEPING_PERCENTAGE");
        sleeping.lastState = new DayKey();
        sleeping.preferences = settings;
        all.add(sleeping);
        all.add(new DurationTotalStat("LIFE_SPENT_SLEEPING_AMOUNT", 0));
        all.add(new InBedPercentageStatistic("LIFE_SPENT_TRYING_TO_SLEEP_PERCENTAGE"));
        all.add(new DurationTotalStat("LIFE_SPENT_TRYING_TO_SLEEP_AMOUNT", 1));
        return all;
    }

    @Test
    public void aWeekOfRecordsGivesEveryRowItsFigure() throws Exception {
        // Mon 15 Jan 2024 to Sun 21: two weekday nights (one with a 30-minute hole), a nap between
        // them, and a weekend night. Minutes asleep: 450, 60, 420 and 600.
        insert(at(15, 22, 30), at(15, 23, 0), at(16, 7, 0), 0, 4, "60-90", "GOOD:2:FLYING", "MELATONIN", "DOG_BARKING", "HOTEL");
        // A nap with no bedtime: it counts toward the daily figures and nap figures but adds
        // nothing to time trying to sleep.
        insert(null, at(16, 14, 0), at(16, 15, 0), 1, 3, null, null, null, null, null);
        insert(at(17, 0, 30), at(17, 1, 0), at(17, 8, 0), 0, 2, null, null, null, null, null);
        // An empty hole string counts as no holes, so this night joins the ones without holes.
        insert(at(20, 23, 0), at(20, 23, 30), at(21, 9, 30), 0, 5, "", "NIGHTMARE:-3", null, null, "HOTEL");
        List<Statistic> all = statistics();
        // The fixed window spans Monday 15 to Sunday 21, which takes in all four records.
        QueryBounds bounds = bounds(at(15, 0, 0), at(21, 23, 59), TimerMode.FIXED);
        compute(all, bounds);
        // Each statistic saves into one shared Bundle, which fresh statistics restore from at the
        // end.
        Bundle saved = new Bundle();
        for (Statistic stat : all) {
            stat.save(saved);
        }

        assertEquals(Arrays.asList("RECORDS_ANALYZED=4", "DAYS_ANALYZED=4",
                // All 1530 minutes asleep against the 6 days from the first wake (16-21 Jan) x 480.
                "BALANCE_ENTIRE_PERIOD=-22:30",
                // 2 s of credit per minute asleep (capped at 16 h), 1 s of debit per second awake.
                "CREDIT_DEBIT_ENTIRE_PERIOD=-68:29",
                "DAILY_SLEEP_PATTERN_MEAN=6:07", "DAILY_SLEEP_PATTERN_STANDARD_DEVIATION=3:23",
                "DAILY_SLEEP_PATTERN_NAP_FREQUENCY=1 in every 5.0 days", "DAILY_SLEEP_PATTERN_NAP_DURATION_MEAN=1:00",
                "DAILY_SLEEP_PATTERN_NAP_DURATION_STANDARD_DEVIATION=0:00", "DAILY_SLEEP_PATTERN_NAP_SLEEP_PERCENT=3.9%"),
                shown(all.subList(0, 10)));
        // Mean duration (450 + 420 + 600) / 3 = 490 is 8:10. Bedtimes 22:30, 00:30 and 23:00 are
        // -90, +30 and -60 minutes from midnight, averaging -40, which gives 23:20. Longest
        // unbroken stretches of 390, 420 and 600 average 7:50. Only the 600-minute night reaches 8
        // hours, giving 1 in 3, and one hole over three nights gives 0.33.
        assertEquals(Arrays.asList("8:10", "1:19", clock(23, 20), "0:51", clock(23, 50), "0:51", "0:30", "0:00",
                clock(8, 10), "1:02", "10:00", "7:50", "1 in every 3.0 nights", "3.7", "0.33"),
                shown(find(all, "NIGHTLY_SLEEP_PATTERN")));
        // Weekdays: onsets 23:00 and 01:00 average to midnight, one hour either side.
        assertEquals(Arrays.asList("2 days", "7:15", "0:15", clock(23, 30), "1:00", clock(0, 0), "1:00", "0:30", "0:00",
                clock(7, 30), "0:30", "7:00", "6:45", "1 in every 2.0 days", "3.0"), shown(find(all, "WEEKDAY")));
        assertEquals(Arrays.asList("2 days", "5:00", "4:30", clock(23, 0), "0:00", clock(23, 30), "0:00", "0:30", "0:00",
                clock(9, 30), "0:00", "10:00", "10:00", "Never", "5.0"), shown(find(all, "WEEKEND_DAY")));
        // Nights one and four have no nap before them, so (450 + 600) / 2 gives 8:45 and qualities
        // 4 and 5 give 4.5. Night three follows the nap, which is why the after-nap group counts
        // one sleep.
        assertEquals(Arrays.asList("2 sleeps", "8:45", "1:15", clock(22, 45), "0:15", clock(23, 15), "0:15", "0:30", "0:00",
                "4.5", "10:00", "8:15"), shown(find(all, "NIGHT_SLEEP_WITHOUT_NAP")));
        assertEquals("1 sleeps", shown(find(all, "NIGHT_SLEEP_AFTER_NAP")).get(0));
        // The two nights without holes average (420 + 600) / 2 = 510 minutes, which is 8:30, and
        // quality 3.5. The one night with a hole shows its 450 minutes as 7:30 and its single
        // 30-minute hole.
        assertEquals(Arrays.asList("NIGHTS_WITHOUT_HOLES_PERCENTAGE=66.7%", "NIGHTS_WITHOUT_HOLES_SLEEP_DURATION_MEAN=8:30",
                "NIGHTS_WITHOUT_HOLES_QUALITY_MEAN=3.5", "NIGHTS_WITH_HOLES_PERCENTAGE=33.3%",
                "NIGHTS_WITH_HOLES_SLEEP_DURATION_MEAN=7:30", "NIGHTS_WITH_HOLES_QUALITY_MEAN=4.0",
                "NIGHTS_WITH_HOLES_HOLE_FREQUENCY=1.00 per night", "NIGHTS_WITH_HOLES_PER_HOLE_DURATION_MEAN=0:30",
                "NIGHTS_WITH_HOLES_TOTAL_HOLE_DURATION_MEAN=0:30", "NIGHTS_WITH_HOLES_TOTAL_SLEEP_LOST=0 hours 30 minutes",
                "DREAM_ANY_FREQUENCY=1 in every 2.0 sleeps"), shown(all.subList(15, 26)));
        // Dream moods of the nights (NONE, GOOD, NIGHTMARE): heading, frequency, mean duration, its
        // deviation, mean quality and (not for NONE) mean mood; then the dream types seen.
        assertEquals(Arrays.asList("1 nights", "1 in every 3.0 nights", "7:00", "0:00", "2.0",
                "1 nights", "1 in every 3.0 nights", "7:30", "0:00", "4.0", "2.0",
                "1 nights", "1 in every 3.0 nights", "10:00", "0:00", "5.0", "-3.0",
                null, "1 in every 2.0 dreams"), shown(find(all, "DREAMS")));
        // Of three nights only the first lists an aid, and Melatonin falls in the herbal class,
        // hence 1 in 3 for both.
        assertEquals(Arrays.asList("AIDS_ANY_FREQUENCY=1 in every 3.0 nights", "AID_CLASS_HERBAL_FREQUENCY=1 in every 3.0 nights"),
                shown(all.subList(27, 29)));
        // Per aid: the nights without one, then Melatonin's; Valerian has none.
        assertEquals(Arrays.asList("2 entries", "8:30", "1:30", "0:30", "0:00", "10:00", "8:30", "3.5", "0.50",
                "1 entries", "7:30", "0:00", "0:30", "0:00", "6:30", "6:30", "4.0", "1.00"), shown(find(all, "AID_STAT")));
        assertEquals("HINDRANCE_CLASS_NOISE_FREQUENCY=1 in every 3.0 nights", shown(all.subList(30, 31)).get(0));
        assertEquals(Arrays.asList("2 entries", "8:30", "1:30", "0:30", "0:00", "10:00", "8:30", "3.5", "0.50",
                "1 entries", "7:30", "0:00", "0:30", "0:00", "6:30", "6:30", "4.0", "1.00"), shown(find(all, "HINDRANCE_STAT")));
        // The NONE block is night three alone (420 minutes, quality 2). The HOTEL tag covers
        // nights one and four, so their 450 and 600 minutes average 8:45.
        assertEquals(Arrays.asList("1 entries", "7:00", "0:00", "0:30", "0:00", "7:00", "7:00", "2.0", "0.00",
                "2 entries", "8:45", "1:15", "0:30", "0:00", "10:00", "8:15", "4.5", "1.00"), shown(find(all, "TAG_STAT")));
        // The 1530 minutes asleep make 1 day 1 hour 30 minutes. Three nights of 30 minutes from
        // bedtime to sleep make 1 hour 30 minutes; the nap has no bedtime and adds none.
        assertEquals(Arrays.asList("LIFE_SPENT_SLEEPING_PERCENTAGE=25.5%", "LIFE_SPENT_SLEEPING_AMOUNT=1 day 1 hour 30 minutes",
                "LIFE_SPENT_TRYING_TO_SLEEP_PERCENTAGE=0.0%", "LIFE_SPENT_TRYING_TO_SLEEP_AMOUNT=1 hour 30 minutes"),
                shown(all.subList(33, 37)));

        // The report writes a group's heading and rows, rated by the target.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        File file = new File(context.getCacheDir(), "report.html");
        // The report writes to a file in the cache directory, which is read back as UTF-8 below.
        HtmlReportWriter report = new HtmlReportWriter(file, new ByteArrayInputStream(new byte[0]), activity);
        report.beginTable("Statistics");
        // Registering the report as an observer of the adapter is what writes the group's heading
        // and rows into the open table.
        new CompositeAdapter((ListStatistic) find(all, "WEEKDAY")).registerObserver(report);
        report.endTable();
        // The writer is closed before reading so that all its output has reached the file.
        report.writer.close();
        String html = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(html, html.contains("<td class=\"td-label\">Weekdays (Mon-Fri)</td><td class=\"td-result\">2 days</td>"));
        // The weekday mean of 435 minutes is marked with the BAD class.
        assertTrue(html, html.contains("<td class=\"td-result td-result-BAD\">7:15</td>"));

        // Statistics restored from the saved state show the same rows.
        List<Statistic> restored = statistics();
        // Restored statistics are attached to the same bounds before restoring, as in compute, and
        // are then expected to show the exact rows of the computed ones.
        for (Statistic stat : restored) {
            stat.attach(bounds);
            stat.restore(saved);
        }
        assertEquals(shown(all), shown(restored));
    }

    @Test
    public void creditSinceLastNightWeighsItAgainstTheTargetAndTheTimeAwakeSince() {
        Calendar now = Calendar.getInstance();
        // Truncating to the minute keeps the inserted times whole minutes, so the minute
        // arithmetic below comes out exact.
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        // Two nights of 8 hours (the target); only the last one counts, then one hour awake.
        insert(null, ago(now, 57 * 60), ago(now, 49 * 60), 0, 3, null, null, null, null, null);
        insert(null, ago(now, 9 * 60), ago(now, 60), 0, 3, null, null, null, null, null);
        RecordBalance balance = new RecordBalance("CREDIT_DEBIT_SINCE_LAST_NIGHT", settings, 1);
        // With the end in NOW mode, the balance fixes its own upper bound at compute time. That is
        // why the expected text is derived from upperBound rather than from now.
        compute(Arrays.asList(balance), bounds(ago(now, 4 * 1440), now, TimerMode.NOW));

        // 8 hours asleep earn the 16 waking hours (960 minutes); each minute since waking costs one.
        long awake = (balance.upperBound - ago(now, 60).getTimeInMillis()) / 60000;
        // If upperBound falls in the same minute as now, awake is 60 and the text is "+15:00",
        // that is 960 - 60 = 900 minutes.
        assertEquals(String.format("+%d:%02d", (960 - awake) / 60, (960 - awake) % 60), text(balance));
    }

    @Test
    public void todayCountsOnlyWhenTheSettingIncludesIt() {
        Calendar now = Calendar.getInstance();
        Calendar today = (Calendar) now.clone();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        Calendar earlier = (Calendar) today.clone();
        earlier.add(Calendar.DAY_OF_YEAR, -3);
        // Two one-hour naps: one starting three days back at midnight, and one at today's midnight
        // lasting one minute.
        insert(null, earlier, ago(earlier, -60), 1, 3, null, null, null, null, null);
        insert(null, today, ago(today, -1), 1, 3, null, null, null, null, null);
        DaysStatistic days = new DaysStatistic("DAYS_ANALYZED");
        days.settings = settings;
        days.lastDay = new DayKey();
        QueryBounds bounds = bounds(earlier, now, TimerMode.NOW);

        compute(Arrays.asList(days), bounds);
        // By default today is left out, so only the earlier day is counted.
        assertEquals("1", text(days));
        // commit() writes the preference synchronously, so the second pass already sees it and
        // counts today as well.
        settings.prefs.edit().putBoolean("StatisticsIncludeTodayInBalance", true).commit();
        compute(Arrays.asList(days), bounds);
        assertEquals("2", text(days));
    }
}
