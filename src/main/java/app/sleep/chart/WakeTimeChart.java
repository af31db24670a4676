/*
 * Plots the wake time per day in minutes after midnight, split into a weekend series and a weekday
 * series, with a typical-wake-time target line. loadData reads the wake column of type 0 history
 * rows in sleep order. Each row becomes a point at its wake day and is sorted by day of week. Each
 * series with two or more points is then configured, and the target line spans the earliest to the
 * latest wake day.
 */
package app.sleep.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

import app.data.ChartDataReader;

import app.sleep.IconResolver;
import app.sleep.SettingsStore;
import app.sleep.SleepContract;
import app.sleep.SleepUtils;
import chart.Point;
import legend.ChartLegendFormatter;
import util.StringBuilders;

public class WakeTimeChart extends BaseSleepChart {

    public WakeTimeChart(Context context, SettingsStore settings) {
        super(context, settings);
    }

    @Override
	public final void configure() {
    	super.configure();
    	setAxisTitleRes(1, R.string.graph_duration_axis);
    	setAxisTitleRes(2, R.string.graph_wake_time_axis);
    	setAxisFormatter(1, new ChartLegendFormatter(settings));
    	setAxisFormatter(2, new ChartDataReader(getContext()));
    	setAxisScale(1, new TimeAxisBase(settings));
    	setAxisScale(2, new ChartAxisFormatter(6));
    }

    @Override
    public final void loadData(final int period, ChartDataReader callback) {
    	final Cursor cursor = getContext().getContentResolver().query(
    			SleepContract.getHistoryUri(getContext().getApplicationContext()),
    			new String[] { "wake" }, 
    			"type=0" + (period != 0 ? " AND " + SleepContract.getWakeAfterClause(period) : ""), 
    			null, 
    			"datetime(sleep, 'unixepoch') ASC");
    	callback.begin(cursor);

    	if(cursor.moveToFirst()) {
        	final ArrayList<Point> weekdayPoints = new ArrayList<Point>();
        	final ArrayList<Point> weekendPoints = new ArrayList<Point>();

        	final int wakeTimeColumn = cursor.getColumnIndex("wake");
        	// This set is filled by loadWeekendDays, and points whose day of week is in it go to
        	// weekendPoints.
        	final HashSet<Integer> weekdays = new HashSet<Integer>();
        	IconResolver.loadWeekendDays(settings, weekdays);

        	final Calendar tm = Calendar.getInstance();

    		long minTimestamp = Long.MAX_VALUE;
    		long maxTimestamp = Long.MIN_VALUE;

        	do {
        		callback.readRow(cursor);
        		tm.setTimeInMillis(cursor.getLong(wakeTimeColumn) * DateUtils.SECOND_IN_MILLIS);
        		// Hour and minute are read before resetCalendarFields runs on those fields. For
        		// example, 06:45 gives 6 * 60 + 45 = 405. There is no past-midnight shift, so y
        		// stays within 0..1439.
        		final int hoursAwake = tm.get(Calendar.HOUR_OF_DAY);
        		final int minutesAwake = tm.get(Calendar.MINUTE);
        		SleepUtils.resetCalendarFields(tm, Calendar.HOUR_OF_DAY, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.MINUTE);
        		SleepUtils.resetCalendarFields(tm, Calendar.SECOND, Calendar.SECOND, Calendar.MILLISECOND, Calendar.MILLISECOND);
        		// The day of week and the x timestamp are both read after the reset calls.
        		final int wakeDay = tm.get(Calendar.DAY_OF_WEEK);

        		final long timestamp = tm.getTimeInMillis();
            	if(weekdays.contains(wakeDay)) {
            		weekendPoints.add(new Point(timestamp, hoursAwake * 60 + minutesAwake));
            	} else {
            		weekdayPoints.add(new Point(timestamp, hoursAwake * 60 + minutesAwake));
            	}

            	// The minimum and maximum cover both lists, so the target line spans the whole
            	// plotted range.
            	if(timestamp > maxTimestamp) {
					maxTimestamp = timestamp;
				}
				if(timestamp < minTimestamp) {
					minTimestamp = timestamp;
				}
        	} while(cursor.moveToNext());

    		boolean haveData = false;
        	if(weekendPoints.size() >= 2) {
        		haveData = true;

        		setEnabled(1, true);
        		setSeriesColor(1, Color.CYAN);
        		setSeriesShape(1, 3);
        		setPoints(1, weekendPoints.toArray(new Point[weekendPoints.size()]));
        	}

        	final SharedPreferences preferences = settings.prefs;
        	if(weekdayPoints.size() >= 2) {
        		haveData = true;

        		// Only series 2 gets marker size, mean, deviation, line and trend settings; the
        		// weekend series gets only its color, shape and points.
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
            	// The default of 420 minutes is 07:00. The line is set only when at least one
            	// series is, and the GraphShowTarget preference decides whether it is enabled.
            	final int wakeTime = preferences.getInt("RecordTypicalWaketimeMinutes", 420);
        		setEnabled(3, preferences.getBoolean("GraphShowTarget", true));
        		setSeriesColor(3, Color.RED);
        		setMarkersOnTop(3);
        		setShowMean(3, false);
        		setShowStdDev(3, false);
        		setShowLines(3, true);
        		setShowMarkers(3, false);
        		setPoints(3, new Point[] { new Point(minTimestamp, wakeTime), new Point(maxTimestamp, wakeTime) });
    		}
    	}

    	cursor.close();
    }
}
