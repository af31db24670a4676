/*
 * Plain mutable holder for one sleep record: bedtime, sleep and wake times, quality and type, the
 * attached aids, tags, hindrances, holes and dreams, and the lists asleepRanges and days. It has
 * no behaviour; all fields are public and start at their default values.
 */
package app.sleep;

import labels.BedtimeLabelFormatter;

import java.util.ArrayList;
import java.util.Calendar;

public final class SleepRecord
{
    public int sleepId;
    public Calendar bedtime, sleepTime;
    public Calendar wakeTime;
    public RuleList holes, dreams;
    public SelectionSet aids, tags;
    public BedtimeLabelFormatter hindrances;

    /**
     * A short holds at most 32767 minutes.
     */
    public short minutesAsleep;
    public int type, quality;

    public boolean firstRow;

    public ArrayList asleepRanges, days;
}
