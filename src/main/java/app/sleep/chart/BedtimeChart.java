/*
 * Plots bedtime per night against a target bedtime line. loadData reads the sleep time of each
 * type 0 history row, newest first, and converts it to minutes after midnight, with early-morning
 * hours moved past 24:00. These points fill series 1. Series 2 is a flat target line built from
 * preferences, and both series are set only when there are at least two nights.
 */
package app.sleep.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.format.DateUtils;

import java.util.Calendar;

import app.data.ChartDataReader;
import app.sleep.SettingsStore;
import app.sleep.SleepContract;
import app.sleep.SleepUtils;
import chart.Point;
import legend.ChartLegendFormatter;

public class BedtimeChart extends BaseSleepChart {

    public BedtimeChart(Context context, SettingsStore settings) {
        super(context, settings);
    }

    @Override
	public final void configure() {
    	super.configure();
    	setAxisTitleRes(1, R.string.graph_duration_axis);
    	setAxisTitleRes(2, R.string.graph_bedtime_axis);
    	setAxisFormatter(1, new ChartLegendFormatter(settings));
    	setAxisFormatter(2, new ChartDataReader(getContext()));
    	setAxisScale(1, new TimeAxisBase(settings));
    	setAxisScale(2, new ChartAxisFormatter(6));
    }

    @Override
    public final void loadData(int period, ChartDataReader callback) {
    	final Cursor cursor = getContext().getContentResolver().query(
    			SleepContract.getHistoryUri(getContext().getApplicationContext()),
    			new String[] { "sleep" }, 
    			"type=0" + (period != 0 ? " AND " + SleepContract.getWakeAfterClause(period) : ""), 
    			null, 
    			"datetime(sleep, 'unixepoch') DESC");
    	callback.begin(cursor);

    	if(cursor.moveToFirst()) {
    		final int count = cursor.getCount();
    		// Points are stored by cursor position, so with the DESC order bedtimes[0] is the
    		// latest night and the last element is the earliest.
    		final Point[] bedtimes = new Point[count];

    		final int sleepTimeColumn = cursor.getColumnIndex("sleep");
    		final Calendar tm = Calendar.getInstance();

    		do {
    			callback.readRow(cursor);
    			tm.setTimeInMillis(cursor.getLong(sleepTimeColumn) * DateUtils.SECOND_IN_MILLIS);
    			final int hour = tm.get(Calendar.HOUR_OF_DAY);
    			final int minutes = tm.get(Calendar.MINUTE);
    			// Hours before noon count as the next day, so bedtimes after midnight plot above
    			// those before it: 23:00 gives 1380 and 01:30 gives 30 + 25 * 60 = 1530.
    			final int time = minutes + (hour < 12 ? hour + 24 : hour) * 60;
    			SleepUtils.resetCalendarFields(tm, Calendar.HOUR_OF_DAY, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.MINUTE);
    			SleepUtils.resetCalendarFields(tm, Calendar.SECOND, Calendar.SECOND, Calendar.MILLISECOND, Calendar.MILLISECOND);
    			// x is the sleep timestamp after resetCalendarFields has run on the hour, minute,
    			// second and millisecond fields.
    			bedtimes[cursor.getPosition()] = new Point(tm.getTimeInMillis(), time);
    		} while (cursor.moveToNext());

        	if(count >= 2) {
        		setEnabled(1, true);
        		setPoints(1, bedtimes);

            	final SharedPreferences preferences = settings.prefs;
    			int bedtime = preferences.getInt("RecordTypicalBedtimeMinutes", 1370);
    			final int fallAsleep = preferences.getInt("RecordTypicalFallAsleepMinutes", 10);
    			// The target is the typical bedtime plus the time taken to fall asleep, put on the
    			// same next-day scale. The defaults give 1370 + 10 = 1380, while a 00:30 bedtime
    			// with 10 minutes gives 40, which is raised to 1480.
    			bedtime += fallAsleep;
    			if(bedtime < 720) {
    				bedtime += 1440;
    			}

        		setEnabled(2, preferences.getBoolean("GraphShowTarget", true));
        		setMarkersOnTop(2);
        		setShowMean(2, false);
        		setShowStdDev(2, false);
        		setShowLines(2, true);
        		setShowMarkers(2, false);
        		// The target line runs from the latest night's x to the earliest night's x.
        		setPoints(2, new Point[] { new Point(bedtimes[0].x, bedtime), new Point(bedtimes[count - 1].x, bedtime) });
        	}
    	}

    	cursor.close();
    }
}
