/*
 * A GregorianCalendar that starts at the current time and always drops seconds and milliseconds
 * whenever its time is set, with flags for tracking unsaved date or time edits.
 */
package app.sleep;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class TruncatedCalendar extends GregorianCalendar {
    public TruncatedCalendar() {
        super();
        // Runs the overridden setTimeInMillis, so the initial time is already truncated to the
        // minute.
        reset();
    }

    public boolean dirtyDate;
    public boolean dirtyTime;

    public final boolean isDirty() {
        return dirtyDate || dirtyTime;
    }

    public final boolean hasTime() {
        // False only when the truncated time is exactly the epoch.
        return getTimeInMillis() != 0;
    }

    public final void reset() {
        setTimeInMillis(System.currentTimeMillis());
        dirtyDate = false;
        dirtyTime = false;
    }

    @Override
    public final void setTimeInMillis(long millis) {
        // Truncation happens after the parent sets the time, so every millisecond value is rounded
        // down to its minute.
        super.setTimeInMillis(millis);
        // Drop seconds and milliseconds
        set(Calendar.SECOND, getMinimum(Calendar.SECOND));
        set(Calendar.MILLISECOND, getMinimum(Calendar.MILLISECOND));
    }
}
