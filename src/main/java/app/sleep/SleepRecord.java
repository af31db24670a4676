package app.sleep;

import labels.BedtimeLabelFormatter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Data holder for one sleep record. All fields are public and filled in by callers.
 */
public final class SleepRecord
{
    public int sleepId;
    public Calendar bedtime, wakeTime;
    public Calendar lastUpdate;
    public RuleList sleepType, sleepTypeInfo;
    public SelectionSet primaryAid, secondaryAid;
    public BedtimeLabelFormatter primaryAidInfo;

    public short quality;
    public int duration, latency;

    public boolean dirty;

    public ArrayList tags, hindrances;
}
