/*
 * Date axis scale that moves the start back one day and the end forward one day, then sets hour
 * and millisecond to their minimum. Minute and second go through SleepUtils.resetCalendarFields,
 * and the results become min and max for TimeAxisBase's tick layout.
 */
package app.sleep.chart;

import java.util.Calendar;

import app.sleep.SettingsStore;
import app.sleep.SleepUtils;

final public class DateRangeAxis extends TimeAxisBase {
	public DateRangeAxis(SettingsStore settings) {
		super(settings);
	}

	@Override
	public void setRange(double from, double to) {
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis((long) from);
		cal.add(Calendar.DAY_OF_YEAR, -1);
		cal.set(Calendar.HOUR_OF_DAY, cal.getMinimum(Calendar.HOUR_OF_DAY));
		SleepUtils.resetCalendarFields(cal, Calendar.MINUTE, Calendar.MINUTE, Calendar.SECOND, Calendar.SECOND);
		cal.set(Calendar.MILLISECOND, cal.getMinimum(Calendar.MILLISECOND));
		startMillis_ = cal.getTimeInMillis();

		cal.setTimeInMillis((long) to);
		cal.add(Calendar.DAY_OF_YEAR, 1);
		cal.set(Calendar.HOUR_OF_DAY, cal.getMinimum(Calendar.HOUR_OF_DAY));
		SleepUtils.resetCalendarFields(cal, Calendar.MINUTE, Calendar.MINUTE, Calendar.SECOND, Calendar.SECOND);
		cal.set(Calendar.MILLISECOND, cal.getMinimum(Calendar.MILLISECOND));
		endMillis_ = cal.getTimeInMillis();

		min = startMillis_;
		max = endMillis_;
	}
}
