/*
 * Immutable start and end instants in epoch milliseconds, copied from two Calendars at
 * construction, so later changes to those Calendars don't affect it.
 */
package app.sleep;

import java.util.Calendar;

public final class TimeRange2 {
	public final long endMillis;
	public final long startMillis;

	public TimeRange2(Calendar startTime, Calendar endTime) {
		this.startMillis = startTime.getTimeInMillis();
		this.endMillis = endTime.getTimeInMillis();
	}
}
