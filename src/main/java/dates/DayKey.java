package dates;

/** A calendar day: its year and day of the year. */
public final class DayKey {
    public int year;
    public int dayOfYear;
}
