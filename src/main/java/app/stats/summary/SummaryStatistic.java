/*
 * Computes one of ten sleep summaries from a running total and count, with the summary chosen by
 * the type fixed at construction. Every method switches on that type: accumulate adds to the two
 * fields from each record, save and restore keep them in a Bundle under type-specific key
 * suffixes, reset zeroes them, and describe writes text and status into a DisplayResult. The
 * meaning of the fields changes by type. For types 0, 2, 3, 5, 6 and 8, describe divides count by
 * total; for 1, 4, 7 and the default branch it divides total by count.
 */
package app.stats.summary;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateFormat;

import java.util.Calendar;

import app.R;
import app.sleep.IconResolver;
import app.sleep.IntPair;
import app.sleep.SleepRecord;
import app.sleep.SleepUtils;
import display.DisplayResult;
import util.KeyBuilder;

public final class SummaryStatistic
    extends Statistic
{
    /** Total. */
    public long total;
    
    /** Counter. */
    public long count;
    
    /** Type. */
    public final int type;
    
    /**
     * Initializes a new instance of the SummaryStatistic class.
     * @param statisticKey Statistic key.
     * @param statisticType Statistic type.
     */
    public SummaryStatistic(String statisticKey, int statisticType)
    {
        super(statisticKey);
        // type never changes after construction, so every method takes the matching branch for one
        // instance; any value outside 0 to 8 takes the default branch everywhere.
        this.type = statisticType;
    }
    
    @Override
    public final void accumulate(SleepRecord record)
    {
        switch (this.type)
        {
        // Total sums minutesAsleep over every record, and count sums it only where type is 2.
        // Describe shows count as a share of total, so a total of 600 with a count of 150 prints
        // "25.0%".
        case 0:
            this.total += record.minutesAsleep;
            if (record.type == 2)
            {
                this.count += record.minutesAsleep;
            }
            break;
        // A bedtime whose time in milliseconds is 0 leaves the record out of both fields. The gap
        // from bedtime to sleepTime becomes whole minutes by integer division, so 1,530,000 ms
        // adds 25 and the extra 30 seconds are dropped.
        case 1:
            // Nighttime::duration mean.
            if (record.bedtime.getTimeInMillis() != 0)
            {
                // Milliseconds to minutes.
                this.total += (record.sleepTime.getTimeInMillis() - record.bedtime.getTimeInMillis()) / 60000;
                this.count++;
            }
            break;
        // The roles here are swapped: total counts every record, with no type filter, and
        // count sums the effective minutes. Describe divides count by total.
        case 2:
            // Nighttime::latency mean.
            this.total++;
            // getEffectiveMinutes receives sleepTime, wakeTime and holes, and its result is summed
            // into count; describe divides that sum by total, the record count.
            this.count += IconResolver.getEffectiveMinutes(
                record.sleepTime,
                record.wakeTime,
                record.holes);
            break;
        // Every type-1 night adds one to total, with or without holes, and count gathers the
        // holes; nights with 0, 2 and 4 holes give 6 over 3, shown as 2.00.
        case 3:
            if (record.type == 1)
            {
                this.total++;
                this.count += record.holes.items.size();
            }
            break;
        // Adds the minutes since midnight of wakeTime, from 0 to 1439, so 07:45 adds 465.
        case 4:
            // Sleep record::off times mean.
            if (record.type == 1)
            {
                this.count++;
                this.total += record.wakeTime.get(Calendar.HOUR_OF_DAY) * 60;
                this.total += record.wakeTime.get(Calendar.MINUTE);
            }
            break;
        // Unlike type 3, nights without holes are left out of total, so the same nights with 0, 2
        // and 4 holes give 6 over 2, a mean of 3.
        case 5:
            // Nighttime::mean holes (awake periods).
            if (record.type == 1
                && !record.holes.items.isEmpty())
            {
                this.total++;
                this.count += record.holes.items.size();
            }
            break;
        // Types 6 and 8 share total, which counts every type-1 night, and differ only in counting
        // nights with or without holes, so for the same records their percentages add to 100.
        case 6:
            // Nighttime::Nights with awake periods.
            if (record.type == 1)
            {
                this.total++;
                if (!record.holes.items.isEmpty())
                {
                    this.count++;
                }
            }
            break;
        // Count is the number of nights with holes, and total is the summed lengths, second minus
        // first; one night with holes of 30 and 45 and another with 15 give 90 over 2, shown as
        // 0:45.
        case 7:
            if (record.type == 1
                && !record.holes.items.isEmpty())
            {
                this.count++;
                for (int i = 0; i<record.holes.items.size(); i++)
                {
                    IntPair hole = record.holes.getItem(i);
                    this.total += hole.second - hole.first;
                }
            }
            break;
        case 8:
            // Nighttime::Nights without awake periods.
            if (record.type == 1)
            {
                this.total++;
                if (record.holes.items.isEmpty())
                {
                    this.count++;
                }
            }
            break;
        // Types outside 0 to 8 average per hole rather than per night: count adds the hole count
        // of each type-1 night, so holes of 30, 45 and 15 give 90 over 3, shown as 0:30.
        default:
            if (record.type == 1)
            {
                this.count += record.holes.items.size();
                for (int i = 0; i<record.holes.items.size(); i++)
                {
                    IntPair hole = record.holes.getItem(i);
                    this.total += hole.second - hole.first;
                }
            }
            break;
        }
    }
    
    @Override
    public final void restore(Bundle savedData)
    {
        StringBuilder builder;
        switch (this.type)
        {
        // Each type reads the two keys its save branch writes; the first name comes from
        // KeyBuilder and the second from plain concatenation. Missing keys read as 0, which
        // describe shows as "?".
        case 0:
            builder = new StringBuilder();
            this.total = savedData.getLong(
                KeyBuilder.build(builder, this.key, "_OVERALL_TOTAL"),
                0);
            this.count = savedData.getLong(this.key + "_NAP_TOTAL", 0);
            break;
        case 1:
            builder = new StringBuilder();
            this.total = savedData.getLong(KeyBuilder.build(builder, this.key, "_SUM"), 0);
            this.count = savedData.getLong(this.key + "_EVENTS", 0);
            break;
        // Type 2 keeps total under _EVENTS and count under _SUM, matching its swapped roles in
        // accumulate.
        case 2:
            builder = new StringBuilder();
            this.total = savedData.getLong(KeyBuilder.build(builder, this.key, "_EVENTS"), 0);
            this.count = savedData.getLong(this.key + "_SUM", 0);
            break;
        case 3:
            builder = new StringBuilder();
            this.total = savedData.getLong(KeyBuilder.build(builder, this.key, "_NIGHTS"), 0);
            this.count = savedData.getLong(this.key + "_HOLES", 0);
            break;
        case 4:
            builder = new StringBuilder();
            this.total = savedData.getLong(KeyBuilder.build(builder, this.key, "_SUM"), 0);
            this.count = savedData.getLong(this.key + "_RECORDS", 0);
            break;
        case 5:
            builder = new StringBuilder();
            // Types 3 and 5 use the same suffixes, _NIGHTS and _HOLES, so only the statistic key
            // keeps them apart in one bundle.
            this.total = savedData.getLong(KeyBuilder.build(builder, this.key, "_NIGHTS"), 0);
            this.count = savedData.getLong(this.key + "_HOLES", 0);
            break;
        // Types 6 and 8 read count from _EVENTS and total from _NIGHTS, the reverse field order of
        // types 3 and 5.
        case 6:
            builder = new StringBuilder();
            this.count = savedData.getLong(KeyBuilder.build(builder, this.key, "_EVENTS"), 0);
            this.total = savedData.getLong(this.key + "_NIGHTS", 0);
            break;
        case 7:
            builder = new StringBuilder();
            this.total = savedData.getLong(KeyBuilder.build(builder, this.key, "_SUM"), 0);
            this.count = savedData.getLong(this.key + "_EVENTS", 0);
            break;
        case 8:
            builder = new StringBuilder();
            this.count = savedData.getLong(KeyBuilder.build(builder, this.key, "_EVENTS"), 0);
            this.total = savedData.getLong(this.key + "_NIGHTS", 0);
            break;
        default:
            builder = new StringBuilder();
            this.total = savedData.getLong(KeyBuilder.build(builder, this.key, "_SUM"), 0);
            this.count = savedData.getLong(this.key + "_EVENTS", 0);
            break;
        }
    }
    
    @Override
    public final void save(Bundle savedData)
    {
        StringBuilder builder;
        switch (this.type)
        {
        // SleepUtils.putLongAndStart is given the first key and value together with this.key. The
        // StringBuilder it returns gets the second suffix appended, and the outer putLong stores
        // the other value under that name.
        case 0:
            builder = new StringBuilder();
            savedData.putLong(
                SleepUtils.putLongAndStart(
                    savedData,
                    KeyBuilder.build(builder, this.key, "_OVERALL_TOTAL"),
                    this.total,
                    this.key).append("_NAP_TOTAL").toString(),
                this.count);
            break;
        case 1:
            builder = new StringBuilder();
            savedData.putLong(
                SleepUtils.putLongAndStart(
                    savedData,
                    KeyBuilder.build(builder, this.key, "_SUM"),
                    this.total,
                    this.key).append("_EVENTS").toString(),
                this.count);
            break;
        // As in restore, type 2 passes total with _EVENTS and count with _SUM.
        case 2:
            builder = new StringBuilder();
            savedData.putLong(
                SleepUtils.putLongAndStart(
                    savedData,
                    KeyBuilder.build(builder, this.key, "_EVENTS"),
                    this.total,
                    this.key).append("_SUM").toString(),
                this.count);
            break;
        case 3:
            builder = new StringBuilder();
            savedData.putLong(
                SleepUtils.putLongAndStart(
                    savedData,
                    KeyBuilder.build(builder, this.key, "_NIGHTS"),
                    this.total,
                    this.key).append("_HOLES").toString(),
                this.count);
            break;
        case 4:
            builder = new StringBuilder();
            savedData.putLong(
                SleepUtils.putLongAndStart(
                    savedData,
                    KeyBuilder.build(builder, this.key, "_SUM"),
                    this.total,
                    this.key).append("_RECORDS").toString(),
                this.count);
            break;
        case 5:
            builder = new StringBuilder();
            savedData.putLong(
                SleepUtils.putLongAndStart(
                    savedData,
                    KeyBuilder.build(builder, this.key, "_NIGHTS"),
                    this.total,
                    this.key).append("_HOLES").toString(),
                this.count);
            break;
        // Types 6 and 8 pass count with _EVENTS first and total with _NIGHTS second, which is the
        // pairing restore expects.
        case 6:
            builder = new StringBuilder();
            savedData.putLong(
                SleepUtils.putLongAndStart(
                    savedData,
                    KeyBuilder.build(builder, this.key, "_EVENTS"),
                    this.count,
                    this.key).append("_NIGHTS").toString(),
                this.total);
            break;
        case 7:
            builder = new StringBuilder();
            savedData.putLong(
                SleepUtils.putLongAndStart(
                    savedData,
                    KeyBuilder.build(builder, this.key, "_SUM"),
                    this.total,
                    this.key).append("_EVENTS").toString(),
                this.count);
            break;
        case 8:
            builder = new StringBuilder();
            savedData.putLong(
                SleepUtils.putLongAndStart(
                    savedData,
                    KeyBuilder.build(builder, this.key, "_EVENTS"),
                    this.count,
                    this.key).append("_NIGHTS").toString(),
                this.total);
            break;
        default:
            builder = new StringBuilder();
            savedData.putLong(
                SleepUtils.putLongAndStart(
                    savedData,
                    KeyBuilder.build(builder, this.key, "_SUM"),
                    this.total,
                    this.key).append("_EVENTS").toString(),
                this.count);
            break;
        }
    }
    
    @Override
    public final void reset()
    {
        // Every branch sets both fields to zero, so the result is the same whatever the type; only
        // the order of the two assignments differs.
        switch (this.type)
        {
        case 0:
            this.count = 0;
            this.total = 0;
            break;
        case 1:
            // Nighttime::duration mean.
            this.total = 0;
            this.count = 0;
            break;
        case 2:
            // Nighttime::latency mean.
            this.total = 0;
            this.count = 0;
            break;
        case 3:
            this.total = 0;
            this.count = 0;
            break;
        case 4:
            // Sleep record::off times mean.
            this.total = 0;
            this.count = 0;
            break;
        case 5:
            // Nighttime::mean holes (awake periods).
            this.total = 0;
            this.count = 0;
            break;
        case 6:
            // Nighttime::Nights with awake periods.
            this.count = 0;
            this.total = 0;
            break;
        case 7:
            this.total = 0;
            this.count = 0;
            break;
        case 8:
            // Nighttime::Nights without awake periods.
            this.count = 0;
            this.total = 0;
            break;
        default:
            this.total = 0;
            this.count = 0;
            break;
        }
    }
    
    /**
     * Each branch first checks the field it divides by: a zero divisor gives "?" with status 5,
     * and anything else gives status 1. String.format uses the default locale here, so decimal
     * separators follow the device.
     */
    @Override
    public final void describe(Context context, DisplayResult out)
    {
        String text;
        switch (this.type)
        {
        case 0:
            if (this.total > 0)
            {
                text = String.format("%2.1f%%", this.count / (double)this.total * 100);
                out.status = 1;
            }
            else
            {
                text = "?";
                out.status = 5;
            }
            break;
        case 1:
            // Nighttime::duration mean.
            if (this.count > 0)
            {
                // Integer division truncates the mean; 95 minutes prints as 1:35, and 605 prints
                // as 10:05 because hours are not padded.
                long mean = this.total / this.count;
                text = String.format("%d:%02d", mean/60, mean%60);
                out.status = 1;
            }
            else
            {
                text = "?";
                out.status = 5;
            }
            break;
        case 2:
            // Nighttime::latency mean.
            if (this.total > 0) 
            {
                // Type 2's mean is count over total, the effective minutes per record, truncated
                // and narrowed to int before the h:mm format.
                int mean = (int)(this.count / this.total);
                text = String.format("%d:%02d", mean/60, mean%60);
                out.status = 1;
            }
            else
            {
                text = "?";
                out.status = 5;
            }
            break;
        case 3:
            if (this.total > 0)
            {
                // With nights but no holes the text is summary_none rather than 0.00, yet the
                // status stays 1.
                if (this.count>0)
                {
                    text = String.format("%.2f", this.count / (double)this.total);
                }
                else
                {
                    text = context.getResources().getString(R.string.summary_none);
                }
                
                out.status = 1;
            }
            else
            {
                text = "?";
                out.status = 5;
            }
            break;
        case 4:
            // Sleep record::off times mean.
            if (this.count > 0)
            {
                // The mean minute of day is placed on today's date and formatted with the device's
                // time format, so wake times of 465 and 495 average to 480 and show as 08:00 or
                // 8:00 AM.
                int mean = (int)(this.total / this.count);
                Calendar time = Calendar.getInstance();
                time.set(Calendar.HOUR_OF_DAY, mean/60);
                time.set(Calendar.MINUTE, mean%60);
                time.set(Calendar.SECOND, 0);
                time.set(Calendar.MILLISECOND, 0);
                out.status = 1;
                text = DateFormat.getTimeFormat(context).format(time.getTime());
            }
            else
            {
                text = "?";
                out.status = 5;
            }
            break;
        case 5:
            // Nighttime::mean holes (awake periods).
            if (this.total > 0)
            {
                Resources res = context.getResources();
                if (this.count > 0)
                {
                    // The resource string is formatted with the holes-per-night ratio as a double.
                    text = res.getString(
                        R.string.summary_stat_nighttime_sleep_breaks_mean_nights,
                        this.count / (double)this.total);
                }
                else
                {
                    text = res.getString(R.string.summary_none);
                }
                
                out.status = 1;
            }
            else
            {
                text = "?";
                out.status = 5;
            }
            break;
        case 6:
            // Nighttime::Nights with awake periods.
            if (this.total > 0)
            {
                text = String.format("%2.1f%%", this.count / (double)this.total * 100);
                out.status = 1;
            }
            else
            {
                text = "?";
                out.status = 5;
            }
            break;
        case 7:
            if (this.count > 0)
            {
                long mean = this.total / this.count;
                text = String.format("%d:%02d", mean/60, mean%60);
                out.status = 1;
            }
            else
            {
                text = "?";
                out.status = 5;
            }
            break;
        case 8:
            // Nighttime::Nights without awake periods.
            if (this.total > 0)
            {
                text = String.format("%2.1f%%", this.count / (double)this.total * 100);
                out.status = 1;
            }
            else
            {
                text = "?";
                out.status = 5;
            }
            break;
        default:
            // Unlike type 7, this mean is per hole, since count here tallies holes rather than
            // nights.
            if (this.count > 0)
            {
                long mean = this.total / this.count;
                text = String.format("%d:%02d", mean/60, mean%60);
                out.status = 1;
            }
            else
            {
                text = "?";
                out.status = 5;
            }
            break;
        }
        
        // text is assigned on every branch, so out.text is always replaced, even when the status
        // is 5.
        out.text = text;
    }
}
