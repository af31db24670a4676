/*
 * Plots total sleep minutes per calendar day as point series 1, with an optional flat target line
 * as series 2. loadData splits each sleep/wake row into per-day DayRecords with
 * IconResolver.splitIntoDays. It sums minutes while consecutive records fall on the same day, and
 * emits one point whenever the day changes and once more after the last row. Both series are set
 * only when at least two points result.
 */
package app.sleep.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import app.sleep.DayRecord;
import app.sleep.R;
import app.sleep.RuleList;
import app.sleep.IconResolver;
import app.sleep.SettingsStore;
import app.sleep.SleepContract;
import app.sleep.SleepUtils;
import chart.Point;
import app.data.ChartDataReader;
import values.ValueFormatter;
import legend.ChartLegendFormatter;

public class SleepBalanceGraph extends BaseSleepChart {
	public SleepBalanceGraph(Context context, SettingsStore settings) {
		super(context, settings);
	}

	@Override
	public final void loadData(int subject, ChartDataReader reader) {
		Cursor cursor = getContext().getContentResolver().query(SleepContract.getHistoryUri(getContext().getApplicationContext()),
				new String[] { "sleep", "wake", "holes" }, SleepContract.getWakeAfterClause(subject),
				null, "datetime(sleep, 'unixepoch') ASC");
		reader.begin(cursor);

		Calendar calWake = Calendar.getInstance();
		Calendar calSleep = Calendar.getInstance();
		// Only year and day of year change below, so each point's x value is the start of its day
		// in milliseconds.
		final GregorianCalendar dateCalendar = new GregorianCalendar(1, Calendar.JANUARY, 1);
		dateCalendar.set(Calendar.HOUR_OF_DAY, dateCalendar.getMinimum(Calendar.HOUR_OF_DAY));
		dateCalendar.set(Calendar.MINUTE, dateCalendar.getMinimum(Calendar.MINUTE));
		final SharedPreferences prefs = settings.prefs;
		final boolean includeToday = prefs.getBoolean("StatisticsIncludeTodayInBalance", false);
		final Calendar calNow = Calendar.getInstance();

		if (cursor.moveToFirst()) {
			ArrayList<Point> data = new ArrayList<Point>();
			final int colSleep = cursor.getColumnIndex("sleep");
			final int colWake = cursor.getColumnIndex("wake");
			final int colHoles = cursor.getColumnIndex("holes");
			final RuleList workHours = new RuleList(1);

			// sum holds the minutes for the day named by lastYear and lastDay. These carry across
			// rows, so a day covered by several adjacent records yields one point.
			int sum = 0;
			int lastYear = 0;
			int lastDay = 0;
			do {
				reader.readRow(cursor);
				final boolean first = (cursor.getPosition() == 0);
				SleepUtils.setCalendarFromCursor(cursor, colWake, 1000L, calWake);
				SleepUtils.setCalendarFromCursor(cursor, colSleep, 1000L, calSleep);
				workHours.parse(cursor.getString(colHoles));

				ArrayList<DayRecord> days = IconResolver.splitIntoDays(calSleep, calWake, workHours);
				if (first && (days.size() > 1)) {
					// Drop the first day of the oldest record.
					days.remove(0);
				}
				for (DayRecord day : days) {
					if (!includeToday && ((day.year == calNow.get(Calendar.YEAR))
							&& (day.dayOfYear == calNow.get(Calendar.DAY_OF_YEAR)))) {
						continue;
					}
					// For example, 300 minutes on day 40 followed by 120 on day 41 adds the point
					// (day 40, 300) and restarts sum at 120. A day whose sum is still 0 emits
					// nothing.
					if ((sum > 0) && ((lastYear != day.year) || (lastDay != day.dayOfYear))) {
						dateCalendar.set(Calendar.YEAR, lastYear);
						dateCalendar.set(Calendar.DAY_OF_YEAR, lastDay);
						data.add(new Point(dateCalendar.getTimeInMillis(), sum));
						sum = 0;
					}
					sum += day.minutes;
					lastYear = day.year;
					lastDay = day.dayOfYear;
				}
			} while (cursor.moveToNext());
			// Flushes the last day, because no later day change would emit it.
			if (sum != 0) {
				dateCalendar.set(Calendar.YEAR, lastYear);
				dateCalendar.set(Calendar.DAY_OF_YEAR, lastDay);
				data.add(new Point(dateCalendar.getTimeInMillis(), sum));
			}

			if (data.size() >= 2) {
				setEnabled(1, true);
				setPoints(1, data.toArray(new Point[data.size()]));

				// Draw the target as a horizontal line from the first to the last point.
				final int targetMinutes = prefs.getInt("TargetMinutes", 480);
				// The target uses TargetMinutes, which defaults to 480 minutes, eight hours, and
				// is shown only when GraphShowTarget is on.
				setEnabled(2, prefs.getBoolean("GraphShowTarget", true));
				setMarkersOnTop(2);
				setShowMean(2, false);
				setShowStdDev(2, false);
				setShowLines(2, true);
				setShowMarkers(2, false);
				setPoints(2, new Point[] { new Point(data.get(0).x, targetMinutes),
						new Point(data.get(data.size() - 1).x, targetMinutes) });
			}
		}
		cursor.close();
	}

	@Override
	public final void configure() {
		super.configure();
		setAxisTitleRes(1, R.string.axis_date);
		setAxisTitleRes(2, R.string.axis_hours);

		setAxisFormatter(1, new ChartLegendFormatter(settings));
		setAxisFormatter(2, new ValueFormatter(19));
		setAxisScale(1, new TimeAxisBase(settings));
		setAxisScale(2, new ChartAxisFormatter(6));
	}
}
