package app.sleep;

/** The minutes slept on one calendar day, as IconResolver.splitIntoDays cuts a period. */
public final class DayRecord {
    public final int year;
    public final int dayOfYear;
    /** Calendar.SUNDAY (1) to Calendar.SATURDAY (7). */
    public final int dayOfWeek;
    public int minutes;

    public DayRecord(int year, int dayOfYear, int dayOfWeek, int minutes) {
        this.year = year;
        this.dayOfYear = dayOfYear;
        this.dayOfWeek = dayOfWeek;
        this.minutes = minutes;
    }
}
