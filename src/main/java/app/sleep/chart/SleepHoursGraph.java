/*
 * Draws a histogram of how many days had each whole number of hours of sleep. loadData first
 * writes the covered date range into axis 2's title. It then splits each sleep/wake row into
 * per-day minutes, sums them per day, and counts each day's total into the bar at sum/60. Empty
 * bars at both ends are removed before setBars.
 */
package app.sleep.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;

import app.data.ChartDataReader;
import app.sleep.DayRecord;
import app.sleep.IconResolver;
import app.sleep.R;
import app.sleep.RuleList;
import app.sleep.SettingsStore;
import app.sleep.SleepContract;
import app.sleep.SleepUtils;
import chart.BarData;
import util.StringBuilders;
import values.ValueFormatter;

public class SleepHoursGraph extends BaseGraphView {
	public SleepHoursGraph(Context context, SettingsStore settings) {
		super(context, settings);
	}
	
	@Override
	public final void loadData(int subject, ChartDataReader reader) {
		Cursor cursor = getContext().getContentResolver().query(SleepContract.getHistoryUri(getContext().getApplicationContext()),
				new String[] { "sleep", "wake", "holes" }, SleepContract.getWakeAfterClause(subject),
				null, "datetime(sleep, 'unixepoch') ASC");
		reader.begin(cursor);

		Calendar calNow = Calendar.getInstance();

		SharedPreferences prefs = settings.prefs;
		String dateFormat = prefs.getString("GraphDateFormat", "M/d/yy");
		String axisTitle = getContext().getResources().getString(R.string.axis_time_of_sleep);
		// With rows, the title range runs from the first row's wake to now. With no rows but a
		// nonzero subject, it starts at SleepContract.getDayStartCalendar(subject). Otherwise the
		// plain resource title is kept.
		if (cursor.moveToFirst()) {
			periodLowerBound = cursor.getLong(cursor.getColumnIndex("wake")) * 1000L;
			periodUpperBound = calNow.getTimeInMillis();

			StringBuilder titleSb = StringBuilders.start(axisTitle, " (");
			SleepUtils.appendFormattedDate(dateFormat, periodLowerBound, titleSb, " - ");
			axisTitle = SleepUtils.buildFormattedDate(dateFormat, periodUpperBound, titleSb, ")");
		} else if (subject != 0) {
			periodLowerBound = SleepContract.getDayStartCalendar(subject).getTimeInMillis();
			periodUpperBound = calNow.getTimeInMillis();

			StringBuilder titleSb = StringBuilders.start(axisTitle, " (");
			SleepUtils.appendFormattedDate(dateFormat, periodLowerBound, titleSb, " - ");
			axisTitle = SleepUtils.buildFormattedDate(dateFormat, periodUpperBound, titleSb, ")");
		}
		setAxisTitleText(axisTitle, 2);

		if (cursor.moveToFirst()) {
			// One bar per whole hour of daily sleep, counting the days.
			ArrayList<BarData> bars = new ArrayList<BarData>();
			// Bar i has x value i and counts, in its to field, the days whose total fell in [i,
			// i+1) hours. from stays 0, so each bar rises from the axis.
			for (int i = 0; i <= 24; ++i) {
				bars.add(new BarData(i, 0.0, 0.0));
			}
			final int colSleep = cursor.getColumnIndex("sleep");
			final int colWake = cursor.getColumnIndex("wake");
			final int colHoles = cursor.getColumnIndex("holes");
			RuleList workHours = new RuleList(1);
			final boolean includeToday = prefs.getBoolean("StatisticsIncludeTodayInBalance", false);
			Calendar calSleep = Calendar.getInstance();
			Calendar calWake = Calendar.getInstance();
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
					if (!includeToday && ((day.year == calNow.get(Calendar.YEAR)) && (day.dayOfYear == calNow.get(Calendar.DAY_OF_YEAR)))) {
						continue;
					}
					// When the day changes, the finished day is counted: 450 minutes gives 450/60
					// = 7, so bar 7's count rises by one.
					if ((sum > 0) && ((lastYear != day.year) || (lastDay != day.dayOfYear))) {
						int hour = sum/60;
						BarData bar = bars.get(hour);
						if (bar != null) {
							bar.to += 1.0;
						}
						sum = 0;
					}
					sum += day.minutes;
					lastYear = day.year;
					lastDay = day.dayOfYear;
				}
			} while (cursor.moveToNext());

			// Counts the final day, which has no following day to trigger it.
			if (sum != 0) {
				int hour = sum / 60;
				BarData bar = bars.get(hour);
				if (bar != null) {
					bar.to += 1.0;
				}
			}

			// Strip empty bars at both ends.
			while ((bars.size() > 0) && !(bars.get(0).to > 0.0)) {
				bars.remove(0);
			}
			// i is recomputed from the shrinking list after each removal, so trailing empty bars
			// go until a nonzero count or an empty list remains.
			for (int i = bars.size() - 1; (i >= 0) && !(bars.get(i).to > 0.0); i = bars.size() - 1) {
				bars.remove(i);
			}

			setBars(bars);
		}
		cursor.close();
	}

	@Override
	public final void configure() {
		// Bars are one unit wide because their x values are whole hours.
		setBarWidth(1.0);
		setAxisTitleRes(1, R.string.axis_days);
		setAxisTitleRes(2, R.string.axis_time_of_sleep);
		setAxisFormatter(1, new ValueFormatter(22));
		setAxisFormatter(2, new ValueFormatter(22));
		setAxisScale(1, new ChartAxisFormatter(1));
		setAxisScale(2, new ChartAxisFormatter(2));
	}
}
