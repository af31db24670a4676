/*
 * Plots a running sleep debt in which each point is the minutes slept over a window of recent days
 * minus three times the target. loadData walks history rows in sleep order and splits each session
 * into per-day minute records. Those minutes are kept in debtByDay, keyed by day start. As each
 * later day arrives, a point is emitted for every pending day before it, and days more than two
 * days older than the next pending day are pruned. A last point covers the final pending day, and
 * a zero line is drawn alongside once at least two points exist.
 */
package app.sleep.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TreeMap;

import app.data.ChartDataReader;
import app.sleep.DayRecord;
import app.sleep.IconResolver;
import app.sleep.RuleList;
import app.sleep.SettingsStore;
import app.sleep.SleepContract;
import app.sleep.SleepUtils;
import chart.Point;
import legend.ChartLegendFormatter;
import values.ValueFormatter;

/**
 * Graphs the sleep debt, but where previous debt is forgiven after two days.
 */
public class DebtBalanceChart extends BaseSleepChart {
    /**
     * Maps a day's start in milliseconds to the minutes slept that day. Ascending TreeMap order
     * lets pruning drop the oldest day first. The map is cleared at the start of every load that
     * has rows.
     */
    public final TreeMap<Long, DurationHolder> debtByDay = new TreeMap<Long, DurationHolder>();
    /**
     * Reused by the pruning loop to count the days between a stored key and previousDay.
     */
    public final Calendar scratchCalendar = Calendar.getInstance();

    public DebtBalanceChart(Context context, SettingsStore settings) {
        super(context, settings);
    }

    @Override
	public final void configure() {
    	super.configure();
    	setAxisTitleRes(1, R.string.graph_duration_axis);
    	setAxisTitleRes(2, R.string.graph_sleep_debt_axis);
    	setAxisFormatter(1, new ChartLegendFormatter(settings));
    	setAxisFormatter(2, new ValueFormatter(20));
    	setAxisScale(1, new TimeAxisBase(settings));
    	setAxisScale(2, new TimeAxisScale(0));
    }

    @SuppressWarnings("unchecked")
	@Override
    public final void loadData(final int period, ChartDataReader callback) {
    	final Cursor cursor = getContext().getContentResolver().query(
    			SleepContract.getHistoryUri(getContext().getApplicationContext()),
    			new String[] { "sleep", "wake", "holes" },
    			SleepContract.getWakeAfterClause(period),
    			null,
    			"datetime(sleep, 'unixepoch') ASC");
    	callback.begin(cursor);

    	if(cursor.moveToFirst()) {
			debtByDay.clear();

			final Calendar wakeCalendar = Calendar.getInstance();
            final Calendar sleepCalendar = Calendar.getInstance();

    		// Reused as the day-start calendar for every key. Hour, minute and millisecond are
    		// pinned to their minimum, so only the year and day of year change its value.
    		final Calendar mostRecentDay = new GregorianCalendar(3000, Calendar.JANUARY, 1);
			mostRecentDay.set(Calendar.HOUR_OF_DAY, mostRecentDay.getMinimum(Calendar.HOUR_OF_DAY));
			mostRecentDay.set(Calendar.MINUTE, mostRecentDay.getMinimum(Calendar.MINUTE));
			mostRecentDay.set(Calendar.MILLISECOND, mostRecentDay.getMinimum(Calendar.MILLISECOND));

            final SharedPreferences preferences = settings.prefs;
            final boolean includeToday = preferences.getBoolean("StatisticsIncludeTodayInBalance", false);
            final int minutesTarget = preferences.getInt("TargetMinutes", 480);
            final ArrayList<Point> graphValues = new ArrayList<Point>();

    		final int sleepTimeColumn = cursor.getColumnIndex("sleep");
    		final int wakeTimeColumn = cursor.getColumnIndex("wake");
    		final int holesColumn = cursor.getColumnIndex("holes");
    		final RuleList rules = new RuleList(1);

    		SleepUtils.setCalendarFromCursor(cursor, sleepTimeColumn, DateUtils.SECOND_IN_MILLIS, sleepCalendar);
            mostRecentDay.set(Calendar.DAY_OF_YEAR, sleepCalendar.get(Calendar.DAY_OF_YEAR));
            mostRecentDay.set(Calendar.YEAR, sleepCalendar.get(Calendar.YEAR));
			// previousDay, the next day awaiting a point, starts two days after the first sleep
			// day.
			final Calendar previousDay = (Calendar)mostRecentDay.clone();
			previousDay.add(Calendar.DAY_OF_YEAR, 2);
			// lastDayInGraph is today's start, or yesterday's when today is left out of the
			// balance; previousDay is never emitted once it passes this day.
			final Calendar today = Calendar.getInstance();
			mostRecentDay.set(Calendar.DAY_OF_YEAR, today.get(Calendar.DAY_OF_YEAR));
			mostRecentDay.set(Calendar.YEAR, today.get(Calendar.YEAR));
			if(!includeToday) {
				mostRecentDay.add(Calendar.DAY_OF_YEAR, -1);
			}
			final long lastDayInGraph = mostRecentDay.getTimeInMillis();

    		do {
            	callback.readRow(cursor);
        		wakeCalendar.setTimeInMillis(cursor.getLong(wakeTimeColumn) * DateUtils.SECOND_IN_MILLIS);
        		sleepCalendar.setTimeInMillis(cursor.getLong(sleepTimeColumn) * DateUtils.SECOND_IN_MILLIS);
        		rules.parse(cursor.getString(holesColumn));

        		final ArrayList<DayRecord> records = IconResolver.splitIntoDays(sleepCalendar, wakeCalendar, rules);

            	// drop the leading day segment of the first session
            	final boolean isFirstEntry = (cursor.getPosition() == 0);
            	// When the first session's leading day is dropped, the first point also moves one
            	// day later.
            	if(isFirstEntry && records.size() > 1) {
            		records.remove(0);
            		previousDay.add(Calendar.DAY_OF_YEAR, 1);
            	}

            	for(DayRecord dayRecord : records) {
            		mostRecentDay.set(Calendar.YEAR, dayRecord.year);
            		mostRecentDay.set(Calendar.DAY_OF_YEAR, dayRecord.dayOfYear);
            		final long recentDay = mostRecentDay.getTimeInMillis();

            		// compute debt
            		while(recentDay > previousDay.getTimeInMillis() && previousDay.getTimeInMillis() <= lastDayInGraph) {
            			// With the default target of 480, the baseline is -1440. Kept days of 420,
            			// 500 and 460 minutes add up to 1380, which gives a point of -60.
            			int totalDebt = -(3 * minutesTarget);
            			for(Map.Entry<Long, DurationHolder> entry : debtByDay.entrySet()) {
            				totalDebt += entry.getValue().minutes;
            			}
            			graphValues.add(new Point(previousDay.getTimeInMillis(), totalDebt));
            			previousDay.add(Calendar.DAY_OF_YEAR, 1);

            			// delete old debt values
            			while(!debtByDay.isEmpty()) {
            				final long first = debtByDay.firstKey();
            				int diff = 0;
            				scratchCalendar.setTimeInMillis(first);
                			// Within the same year the gap is the difference in day of year;
                			// across a year boundary the days are counted one at a time by
                			// stepping scratchCalendar.
                			if (previousDay.get(Calendar.YEAR) == scratchCalendar.get(Calendar.YEAR)) {
                				diff = previousDay.get(Calendar.DAY_OF_YEAR) - scratchCalendar.get(Calendar.DAY_OF_YEAR);
                			} else if(scratchCalendar.getTimeInMillis() < previousDay.getTimeInMillis()) {
                				while(scratchCalendar.getTimeInMillis() < previousDay.getTimeInMillis()) {
                					++diff;
                					scratchCalendar.add(Calendar.DAY_OF_YEAR, 1);
                				}
                			} else {
                				while(scratchCalendar.getTimeInMillis() > previousDay.getTimeInMillis()) {
                					++diff;
                					scratchCalendar.add(Calendar.DAY_OF_YEAR, -1);
                				}
                			}

                			// stop once the oldest day is at most two days back
                			if(diff <= 2) {
                				break;
                			}

                			// Only the oldest key is removed per pass, and the loop re-checks the
                			// new oldest key until one falls within two days.
                			debtByDay.remove(debtByDay.firstKey());
            			}
            		}

            		// Several records on the same day, whether from different sessions or from one
            		// split session, add into the same entry.
            		if(!debtByDay.containsKey(recentDay)) {
            			final DurationHolder holder = new DurationHolder();
            			holder.minutes = dayRecord.minutes;
            			debtByDay.put(recentDay, holder);
            		} else {
            			debtByDay.get(recentDay).minutes += dayRecord.minutes;
            		}
            	}
            } while (cursor.moveToNext());

			// compute the debt for the last day in the graph
			if(previousDay.getTimeInMillis() <= lastDayInGraph) {
    			int totalDebt = -(3 * minutesTarget);
    			for(Map.Entry<Long, DurationHolder> entry : debtByDay.entrySet()) {
    				totalDebt += entry.getValue().minutes;
    			}
    			graphValues.add(new Point(previousDay.getTimeInMillis(), totalDebt));
			}

			// With fewer than two points nothing is set; series 2 is a zero-debt line across the
			// emitted range.
			if(graphValues.size() >= 2) {
        		setEnabled(1, true);
        		setPoints(1, graphValues.toArray(new Point[graphValues.size()]));

        		setEnabled(2, preferences.getBoolean("GraphShowTarget", true));
        		setMarkersOnTop(2);
        		setShowMean(2, false);
        		setShowStdDev(2, false);
        		setShowLines(2, true);
        		setShowMarkers(2, false);
        		setPoints(2, new Point[] { new Point(graphValues.get(0).x, 0), new Point(graphValues.get(graphValues.size() - 1).x, 0) });
			}
    	}

    	cursor.close();
    }
}
