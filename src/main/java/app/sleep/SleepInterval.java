package app.sleep;

/** A stretch of sleep within one calendar day, in minutes of the day, as IconResolver.buildTimeSlots cuts a period. */
public final class SleepInterval {
    public final int year;
    public final int dayOfYear;
    /** Calendar.SUNDAY (1) to Calendar.SATURDAY (7). */
    public final int dayOfWeek;
    public final int startMinute;
    public final int endMinute;

    public SleepInterval(int year, int dayOfYear, int dayOfWeek, int startMinute, int endMinute) {
        this.year = year;
        this.dayOfYear = dayOfYear;
        this.dayOfWeek = dayOfWeek;
        this.startMinute = startMinute;
        this.endMinute = endMinute;
    }
}
