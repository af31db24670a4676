/*
 * Plots the total minutes slept per calendar day, split into a weekend series and a weekday
 * series, with a target line. loadData walks history rows in sleep order and splits each session
 * into per-day records. Consecutive records of the same day are summed. When a record for another
 * day arrives, the finished day becomes a point in the list chosen by its day of week. After the
 * last row the remaining sum is flushed the same way, each series with at least two points is
 * configured, and the target line spans the earliest to the latest day plotted.
 */
package app.sleep.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;

import app.data.ChartDataReader;
import app.sleep.DayRecord;
import app.sleep.IconResolver;
import app.sleep.RuleList;
import app.sleep.SettingsStore;
import app.sleep.SleepContract;
import app.sleep.SleepUtils;
import chart.Point;
import legend.ChartLegendFormatter;
import util.StringBuilders;
import values.ValueFormatter;

public class SleepBalanceChart extends BaseSleepChart {

    public SleepBalanceChart(Context context, SettingsStore settings) {
        super(context, settings);
    }

    @Override
	public final void configure() {
    	super.configure();
    	setAxisTitleRes(1, R.string.graph_duration_axis);
    	setAxisTitleRes(2, R.string.graph_sleep_balance_axis);
    	setAxisFormatter(1, new ChartLegendFormatter(settings));
    	setAxisFormatter(2, new ValueFormatter(19));
    	setAxisScale(1, new TimeAxisBase(settings));
    	setAxisScale(2, new ChartAxisFormatter(6));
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

    	final Calendar wakeCalendar = Calendar.getInstance();
    	final Calendar sleepCalendar = Calendar.getInstance();
    	// Only the year and day of year are set before each use, and the time of day is pinned to
    	// midnight, so its millis give the start of a day.
    	final Calendar mostRecentDay = new GregorianCalendar(Calendar.YEAR, Calendar.JANUARY, 1);
    	mostRecentDay.set(Calendar.HOUR_OF_DAY, mostRecentDay.getMinimum(Calendar.HOUR_OF_DAY));
    	mostRecentDay.set(Calendar.MINUTE, mostRecentDay.getMinimum(Calendar.MINUTE));

        final SharedPreferences preferences = settings.prefs;
        final boolean includeToday = preferences.getBoolean("StatisticsIncludeTodayInBalance", false);
        final Calendar today = Calendar.getInstance();

    	if(cursor.moveToFirst()) {
        	final ArrayList<Point> weekdayPoints = new ArrayList<Point>();
        	final ArrayList<Point> weekendPoints = new ArrayList<Point>();

        	final int sleepTimeColumn = cursor.getColumnIndex("sleep");
        	final int wakeTimeColumn = cursor.getColumnIndex("wake");
        	final int holesColumn = cursor.getColumnIndex("holes");
        	final RuleList rules = new RuleList(1);

    		// minutesSlept is the running sum for the day given by minutesSleptYear and
    		// minutesSleptDay; minTimestamp and maxTimestamp track the span of every flushed point
    		// across both lists.
    		int minutesSlept = 0;
    		int minutesSleptYear = 0;
    		int minutesSleptDay = 0;
    		long maxTimestamp = Long.MIN_VALUE;
    		long minTimestamp = Long.MAX_VALUE;

        	final HashSet<Integer> weekendDays = new HashSet<Integer>();
        	// weekendDays holds Calendar DAY_OF_WEEK values loaded from settings; days not in it
        	// go to the weekday series.
        	IconResolver.loadWeekendDays(settings, weekendDays);

        	do {
        		callback.readRow(cursor);

        		final boolean isFirstEntry = (cursor.getPosition() == 0);
        		SleepUtils.setCalendarFromCursor(cursor, wakeTimeColumn, DateUtils.SECOND_IN_MILLIS, wakeCalendar);
        		SleepUtils.setCalendarFromCursor(cursor, sleepTimeColumn, DateUtils.SECOND_IN_MILLIS, sleepCalendar);

        		rules.parse(cursor.getString(holesColumn));

            	final ArrayList<DayRecord> records = IconResolver.splitIntoDays(sleepCalendar, wakeCalendar, rules);

            	// drop the leading day segment of the first session
            	if(isFirstEntry && records.size() > 1) {
            		records.remove(0);
            	}

            	for(DayRecord dayRecord : records) {
                	// don't include today in the balance
                	if (!includeToday && dayRecord.year == today.get(Calendar.YEAR) && dayRecord.dayOfYear == today.get(Calendar.DAY_OF_YEAR)) {
                		// A skipped record leaves the pending sum as it was, so today's minutes
                		// never reach a point.
                		continue;
                	}

        			// we have changed days
        			if(minutesSlept > 0 && (minutesSleptYear != dayRecord.year || minutesSleptDay != dayRecord.dayOfYear)) {
        				// A zero sum never flushes. Example: records (day 10, 300), (day 10, 90)
        				// and (day 11, 420) flush a 390-minute point for day 10 when day 11
        				// arrives, and 420 stays pending. A day that shows up again after another
        				// day gets a second point.
        				mostRecentDay.set(Calendar.YEAR, minutesSleptYear);
        				mostRecentDay.set(Calendar.DAY_OF_YEAR, minutesSleptDay);
        				if(weekendDays.contains(mostRecentDay.get(Calendar.DAY_OF_WEEK))) {
        					weekendPoints.add(new Point(mostRecentDay.getTimeInMillis(), minutesSlept));
        				} else {
        					weekdayPoints.add(new Point(mostRecentDay.getTimeInMillis(), minutesSlept));
        				}

        				if(mostRecentDay.getTimeInMillis() > maxTimestamp) {
        					maxTimestamp = mostRecentDay.getTimeInMillis();
        				}
        				if(mostRecentDay.getTimeInMillis() < minTimestamp) {
        					minTimestamp = mostRecentDay.getTimeInMillis();
        				}

        				minutesSlept = 0;
        			}

                	minutesSlept += dayRecord.minutes;
                	minutesSleptYear = dayRecord.year;
                	minutesSleptDay = dayRecord.dayOfYear;
            	}
        	} while(cursor.moveToNext());

    		// add the remaining minutes
    		if(minutesSlept != 0) {
    			// This flush gives the last day read its point, because the loop only flushes when
    			// a later day arrives.
    			mostRecentDay.set(Calendar.YEAR, minutesSleptYear);
    			mostRecentDay.set(Calendar.DAY_OF_YEAR, minutesSleptDay);
				if(weekendDays.contains(mostRecentDay.get(Calendar.DAY_OF_WEEK))) {
					weekendPoints.add(new Point(mostRecentDay.getTimeInMillis(), minutesSlept));
				} else {
					weekdayPoints.add(new Point(mostRecentDay.getTimeInMillis(), minutesSlept));
				}

				if(mostRecentDay.getTimeInMillis() > maxTimestamp) {
					maxTimestamp = mostRecentDay.getTimeInMillis();
				}
				if(mostRecentDay.getTimeInMillis() < minTimestamp) {
					minTimestamp = mostRecentDay.getTimeInMillis();
				}
    		}

    		boolean haveData = false;
        	// Each series needs at least two points; a series with fewer is not set here.
        	if(weekendPoints.size() >= 2) {
        		haveData = true;

        		setEnabled(1, true);
        		setSeriesColor(1, Color.CYAN);
        		setSeriesShape(1, 3);
        		setPoints(1, weekendPoints.toArray(new Point[weekendPoints.size()]));
        	}
        	if(weekdayPoints.size() >= 2) {
        		haveData = true;

        		setEnabled(2, true);
        		setSeriesColor(2, Color.GREEN);
        		setSeriesShape(2, 1);
        		setPoints(2, weekdayPoints.toArray(new Point[weekdayPoints.size()]));

            	// one day has 8.64E7 ms in it
        		setMarkerSize(2, (float)DateUtils.DAY_IN_MILLIS);

        		setShowMean(2, preferences.getBoolean("GraphShowMean", true));
        		setShowStdDev(2, preferences.getBoolean("GraphShowStandardDeviation", true));

        		final boolean linesBetweenPoints = preferences.getBoolean("GraphLinesBetweenPoints", false);
        		// The preference picks either lines or markers for the weekday series, never both.
        		setShowLines(2, linesBetweenPoints);
        		setShowMarkers(2, !linesBetweenPoints);

                // show trend line if we have enough data
                final boolean showTrendLine = preferences.getBoolean("GraphShowTrend", true);
                series[StringBuilders.ordinal(2)].showRegression = showTrendLine;
        	}

        	if(haveData) {
        		// The target line is drawn when either series is. It spans minTimestamp to
        		// maxTimestamp, which cover both lists, at TargetMinutes (the default 480 is eight
        		// hours).
        		final int target = preferences.getInt("TargetMinutes", 480);
        		setEnabled(3, preferences.getBoolean("GraphShowTarget", true));
        		setSeriesColor(3, Color.RED);
        		setMarkersOnTop(3);
        		setShowMean(3, false);
        		setShowStdDev(3, false);
        		setShowLines(3, true);
        		setShowMarkers(3, false);
        		setPoints(3, new Point[] { new Point(minTimestamp, target), new Point(maxTimestamp, target) });
        	}
    	}

    	cursor.close();
    }
}
