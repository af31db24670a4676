package model;

/**
 * How one two-digit date field varies down the lines of a SleepBot CSV: its last value, its range
 * and how often it changed. SleepBotImportThread takes the field that changes most as the day.
 */
public final class ColumnStats {
    public int lastValue;
    public int min;
    public int max;
    public int changeCount;
}
