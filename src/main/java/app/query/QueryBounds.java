package app.query;

import java.util.Calendar;

import app.stats.summary.TimerMode;

/**
 * The period the statistics cover. Each end is FIXED, NOW (it follows the clock) or INFINITE (the
 * first record); start and end hold its date and time.
 */
public final class QueryBounds {
    public Calendar start, end;
    public TimerMode startMode, endMode;
}
