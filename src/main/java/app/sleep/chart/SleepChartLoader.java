/*
 * Reads the sleep history rows for an interval, hands each row to the data reader, and sums the
 * hours slept into a 7-by-24 grid of cells, one per weekday and hour. The axis title gets a date
 * range that runs to now and starts at the first row's wake time, or at the interval's day start
 * when there are no rows. The same landscape check sets which axis shows hours in configure and
 * the coordinate order of each cell in loadData, so the two must agree.
 */
package app.sleep.chart;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import chart.Axis;
import chart.Cell;
import app.data.ChartDataReader;
import labels.HourLabels;
import app.sleep.IconResolver;
import app.sleep.RuleList;
import app.sleep.SettingsStore;
import app.sleep.SleepContract;
import app.sleep.SleepInterval;
import app.sleep.SleepUtils;
import util.StringBuilders;

public class SleepChartLoader extends AbstractAnnotatedChart {
	public SleepChartLoader(Context context, SettingsStore settings) {
		super(context, settings);
	}

	@Override
	public final void loadData(int interval, ChartDataReader dataReader) {
		String axisTitle0 = getContext().getResources().getString(R.string.title_HoursSlept);

		// Query the sleep records of the interval
		Cursor cursor = getContext().getContentResolver().query(
				SleepContract.getHistoryUri(getContext().getApplicationContext()), new String[] { "sleep", "wake", "holes" },
				SleepContract.getWakeAfterClause(interval), null, "datetime(sleep, 'unixepoch') ASC");
		// The reader is started with the cursor before any row is read, then receives each row
		// through readRow in the loop below.
		dataReader.begin(cursor);

		Calendar end = Calendar.getInstance();
		String dateFormat = settings.prefs.getString("GraphDateFormat", "M/d/yy");

		if (cursor.moveToFirst()) {
			// Stored times are in seconds, so they are scaled to milliseconds; rows are sorted by
			// sleep time, so this is the earliest row's wake time.
			lowerBound = cursor.getLong(cursor.getColumnIndex("wake")) * 1000;
			upperBound = end.getTimeInMillis();
			StringBuilder stringBuilder = StringBuilders.start(axisTitle0, " (");
			SleepUtils.appendFormattedDate(dateFormat, lowerBound, stringBuilder, " - ");
			axisTitle0 = SleepUtils.buildFormattedDate(dateFormat, upperBound, stringBuilder, ")");
		} else {
			// With no rows and interval 0, the period bounds keep their previous values and
			// the title gets no date range.
			if (interval != 0) {
				lowerBound = SleepContract.getDayStartCalendar(interval).getTimeInMillis();
				upperBound = end.getTimeInMillis();
				StringBuilder stringBuilder = StringBuilders.start(axisTitle0, " (");
				SleepUtils.appendFormattedDate(dateFormat, lowerBound, stringBuilder, " - ");
				axisTitle0 = SleepUtils.buildFormattedDate(dateFormat, upperBound, stringBuilder, ")");
			}
		}
		boolean landscape = isLandscape();
		// Hours sit on axis 2 in landscape and on axis 1 otherwise, matching configure.
		setAxisTitleText(axisTitle0, landscape ? 2 : 1);

		// Build the slot lists and count up counts for each
		if (cursor.moveToFirst()) {
			ArrayList<ArrayList<Cell>> timeSlots = new ArrayList<>(8);
			// Day 0 is an unused placeholder; days are 1 to 7
			timeSlots.add(null);
			int firstDay = IconResolver.getFirstWorkday(settings);
			int x;
			for (int day = 1; day < 8; day++) {
				ArrayList<Cell> cells = new ArrayList<>(24);
				timeSlots.add(cells);
				// Column offset from the first workday, wrapping past day 7: with firstDay 2, day
				// 2 maps to 0, day 7 to 5 and day 1 to 6.
				x = day >= firstDay ? day - firstDay : (7 - firstDay) + day;
				for (int hour = 0; hour < 24; hour++) {
					cells.add(landscape ? new Cell(hour, x) : new Cell(x, hour));
				}
			}

			int sleepColumn = cursor.getColumnIndex("sleep");
			int wakeColumn = cursor.getColumnIndex("wake");
			int holesColumn = cursor.getColumnIndex("holes");
			RuleList holeRules = new RuleList(1);
			Calendar startCal = Calendar.getInstance();
			Calendar endCal = Calendar.getInstance();
			do {
				dataReader.readRow(cursor);
				startCal.setTimeInMillis(cursor.getLong(sleepColumn) * 1000);
				endCal.setTimeInMillis(cursor.getLong(wakeColumn) * 1000);
				// One rule list is reused and reparsed from each row's holes text.
				holeRules.parse(cursor.getString(holesColumn));

				for (SleepInterval slot : IconResolver.buildTimeSlots(startCal, endCal, holeRules)) {
					// Minutes divided by 60 give the first and last hour cells the slot touches.
					x = slot.startMinute / 60;
					int end2 = slot.endMinute / 60;
					// slot.dayOfWeek must be 1 to 7, because index 0 holds null. endMinute must stay
					// below 1440 so that end2 stays below 24.
					List<Cell> cells = timeSlots.get(slot.dayOfWeek);

					if (x == end2) {
						Cell cell = cells.get(x);
						// A slot inside one hour adds its exact length, so minutes 90 to 110 add
						// 20/60 to cell 1.
						cell.value += (slot.endMinute - slot.startMinute) / 60.0;
					} else {
						Cell cell = cells.get(x);
						// For a spanning slot from minute 90 to minute 200, cell 1 gets
						// (120-90)/60 = 0.5, cell 2 gets 1.0, and cell 3 gets (200-180+1)/60 =
						// 21/60.
						cell.value += ((x + 1) * 60 - slot.startMinute) / 60.0;
						x++;
						while (x < end2) {
							cells.get(x).value += 1.0;
							x++;
						}
						cell = cells.get(end2);
						cell.value += (slot.endMinute - (end2 * 60) + 1) / 60.0;
					}
				}
			} while (cursor.moveToNext());

			// Flatten the day lists into one point list
			ArrayList<Cell> points = new ArrayList<>();
			// The null placeholder is dropped before flattening, so points holds 168 cells in
			// weekday order 1 to 7, and each cell carries its own coordinates.
			timeSlots.remove(0);
			for (List<Cell> cells : timeSlots) {
				points.addAll(cells);
			}
			setPoints(points);
		}
		// Points are set only when rows exist; the cursor is closed either way.
		cursor.close();
	}

	@Override
	public final void configure() {
		// Hours on axis 1 and days on axis 2, swapped in landscape
		int xAxisHours = 1;
		int xAxisDays = 2;
		if (isLandscape()) {
			xAxisHours = 2;
			xAxisDays = 1;
		}
		setAxisTitleRes(xAxisHours, R.string.title_HoursSlept);
		setAxisTitleRes(xAxisDays, R.string.title_Day);
		setAxisFormatter(xAxisHours, new HourLabels(settings));
		setAxisFormatter(xAxisDays, new HourAxisFormatter(getContext()));
		setAxisScale(xAxisHours, new ChartAxisFormatter(0));
		Axis dayScale = new ChartAxisFormatter(3, false);
		dayScale.divisions = 3;
		setAxisScale(xAxisDays, dayScale);
	}
}
