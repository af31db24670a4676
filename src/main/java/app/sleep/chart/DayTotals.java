package app.sleep.chart;

public final class DayTotals {
    /**
     * Calendar.DAY_OF_WEEK is 1&ndash;7 for Sunday&ndash;Saturday, but we sort things into
     * days using the order the user wants.
     */
    public int dayIndex;
    /**
     * Start at Integer.MAX_VALUE and MIN_VALUE so the first session sets both. They mean nothing
     * while count is 0, nor in SleepBarChart while every counted date had 0 minutes.
     */
    public int minMinutes;
    public int maxMinutes;
    public long totalMinutes;
    public int count;
    /**
     * The date (DAY_OF_YEAR and YEAR) now being summed into currentMinutes, for callers that total
     * minutes per calendar date; -1 before the first one.
     */
    public int lastDay;
    public int lastYear;
    public int currentMinutes;
}
