/*
 * Collects per-mood and per-dream-type statistics from sleep records and turns them into display
 * rows. accumulate feeds the children held in moods and keyedStats. reset, save and restore pass
 * straight through to each child, and finish and restore both end by calling rebuildRows, which
 * refills the inherited items list with headings and ResultRow entries. Both lists must be set
 * before any call, and settings must be set before rows are rebuilt.
 */
package app.stats.summary;

import android.content.res.Resources;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import app.R;
import app.sleep.ReportHeading;
import app.sleep.ResultRow;
import app.sleep.DreamQuality;
import app.sleep.SettingsStore;
import app.sleep.SleepRecord;
import app.sleep.SleepUtils;
import app.sleep.DebtSchedule;

/** Maintains and calculates various statistics. */
public final class StatisticsManager
    extends ListStatistic
{
    /** Settings. */
    public SettingsStore settings;
    
    /** Dream mood statistics. */
    public ArrayList<MoodStatistics> moods;
    
    /** Keyed statistics. */
    public ArrayList<KeyedStatistic> keyedStats;
    
    /**
     * Initializes a new instance of the StatisticsManager class.
     * @param statisticKey Statistic key.
     */
    public StatisticsManager(String statisticKey)
    {
        super(statisticKey);
    }
    
    /**
     * Only type-1 records contribute. Frequencies move per dream item, not per record: with moods
     * A, B and C listed, a record whose items have moods A and B adds 2 to each frequency total
     * and 1 to the counts of A and B.
     */
    @Override
    public final void accumulate(SleepRecord record)
    {
        if (record.type == 1)
        {
            if (!record.dreams.items.isEmpty())
            {
                for (DebtSchedule item : (ArrayList<DebtSchedule>) record.dreams.items)
                {
                    for (MoodStatistics statistic : this.moods)
                    {
                        statistic.frequency.record(item.state == statistic.mood);
                        if (item.state == statistic.mood)
                        {
                            // The whole record is added once per matching item, so two items of
                            // one mood in one record add its minutesAsleep to amount twice.
                            statistic.amount.accumulate(record);
                            statistic.timeOfDay.accumulate(record);
                            statistic.minutes.accumulate(record);
                            // minutesNight takes the item's offset directly instead of going
                            // through its accumulate, which would add the record quality.
                            statistic.minutesNight.count++;
                            statistic.minutesNight.sum += item.offset;
                        }
                    }
                    
                    // Keyed frequencies count items whose times contain that type; records without
                    // items never reach them.
                    for (KeyedStatistic statistic : this.keyedStats)
                    {
                        statistic.frequency.record(item.times.contains(statistic.statistic));
                    }
                }
            }
            else
            {
                // A type-1 record with no dream items acts as a single item of mood NONE: only
                // that entry matches and gains amount, timeOfDay and minutes, while minutesNight
                // gets nothing, so rebuildRows leaves that row out.
                for (MoodStatistics statistic : this.moods)
                {
                    statistic.frequency.record(
                        DreamQuality.NONE == statistic.mood);
                    if (DreamQuality.NONE == statistic.mood)
                    {
                        statistic.amount.accumulate(record);
                        statistic.timeOfDay.accumulate(record);
                        statistic.minutes.accumulate(record);
                    }
                }
            }
        }
    }
    
    @Override
    public final void reset()
    {
        // Clears every child but not items; the rows change only in rebuildRows.
        for (MoodStatistics statistic : this.moods)
        {
            statistic.frequency.reset();
            statistic.amount.reset();
            statistic.timeOfDay.reset();
            statistic.minutes.reset();
            statistic.minutesNight.reset();
        }
        
        for (KeyedStatistic statistic : this.keyedStats)
        {
            statistic.frequency.reset();
        }
    }
    
    @Override
    public final void finish()
    {
        for (MoodStatistics statistic : this.moods)
        {
            // Set before rebuilding so the time-of-day rows show their deviation.
            statistic.timeOfDay.finished = true;
        }
        
        this.rebuildRows();
    }
    
    @Override
    public final void restore(Bundle savedData)
    {
        for (MoodStatistics statistic : this.moods)
        {
            statistic.frequency.restore(savedData);
            statistic.amount.restore(savedData);
            statistic.timeOfDay.restore(savedData);
            statistic.minutes.restore(savedData);
            statistic.minutesNight.restore(savedData);
        }
        
        for (KeyedStatistic statistic : this.keyedStats)
        {
            statistic.frequency.restore(savedData);
        }
        
        // Rows are rebuilt from the restored values so the display matches them without another
        // accumulate pass.
        this.rebuildRows();
    }
    
    @Override
    public final void save(Bundle savedData)
    {
        // Only the children are written; the rows are derived data and are rebuilt on restore.
        for (MoodStatistics statistic : this.moods)
        {
            statistic.frequency.save(savedData);
            statistic.amount.save(savedData);
            statistic.timeOfDay.save(savedData);
            statistic.minutes.save(savedData);
            statistic.minutesNight.save(savedData);
        }
        
        for (KeyedStatistic statistic : this.keyedStats)
        {
            statistic.frequency.save(savedData);
        }
    }
    
    /** Rebuilds displayed rows. */
    public final void rebuildRows()
    {
        Resources res = this.settings.context.getResources();
        
        // Calculate mood labels.
        HashMap<String, String> moodLabels;
        {
            // The two arrays are read in parallel, with moodValues[i] labelling moodIds[i], except
            // the id NONE, which is labelled with summary_noSleep. Lookups below use
            // DreamQuality.toString(), so a mood missing from the ids gets a null label.
            String[] moodIds = res.getStringArray(R.array.sleep_statistics_nighttimes_moods);
            String[] moodValues = res.getStringArray(R.array.sleep_statistics_nighttimes_moodvalues);
            moodLabels = new HashMap<String, String>();
            for (int i = 0; i<moodIds.length; i++)
            {
                String label;
                if (moodIds[i].equals("NONE"))
                {
                    label = res.getString(R.string.summary_noSleep);
                }
                else
                {
                    label = moodValues[i];
                }
                
                moodLabels.put(moodIds[i], label);
            }
        }
        
        // Calculate keyed statistic labels.
        HashMap<String, String> typeLabels;
        {
            String[] keyIds = res.getStringArray(R.array.sleep_statistics_nighttimes_ids);
            String[] keyValues = res.getStringArray(R.array.statistics_report_keyed_sleep);
            typeLabels = new HashMap<String, String>();
            for (int i = 0; i<keyIds.length; i++)
            {
                typeLabels.put(keyIds[i], keyValues[i]);
            }
        }

        // Create filtered summary statistics.
        ArrayList rows = this.items;
        rows.clear();
        for (MoodStatistics mood : this.moods)
        {
            if (!mood.amount.hasEvents())
            {
                // Include only if it has events.
                continue;
            }
            
            DreamQuality dreamQuality = mood.mood;
            String dreamQualityLabel = moodLabels.get(dreamQuality.toString());
            ReportHeading moodHeading = new ReportHeading(dreamQualityLabel);
            // The heading value is the amount count, a space, then the
            // statistics_report_mood_nighttimes text appended by SleepUtils; 4 matches give text
            // starting "4 ".
            moodHeading.value =
                SleepUtils.appendResourceString(
                    res,
                    R.string.statistics_report_mood_nighttimes,
                    new StringBuilder().append(Long.toString(mood.amount.count))
                        .append(" "));
            rows.add(moodHeading);
            
            // General row labels and statistics.
            String label;
            // Each shown mood gets these four rows in this order, plus a latency row for every
            // mood except NONE.
            label = "\t" + res.getString(R.string.summary_uiStatistics_frequency) + ":";
            rows.add(new ResultRow(label, mood.frequency));
            label = "\t" + res.getString(R.string.summary_uiStatistics_amountOfSleep) +":";
            rows.add(new ResultRow(label, mood.amount));
            label = SleepUtils.appendResourceString(
                res,
                R.string.duration_sd,
                new StringBuilder().append("\t"));
            rows.add(new ResultRow(label, mood.timeOfDay));
            label = "\t" + res.getString(R.string.overall_quality) + ":";
            rows.add(new ResultRow(label, mood.minutes));
            
            if (dreamQuality != DreamQuality.NONE)
            {
                label = "\t" + res.getString(R.string.summary_uiStatistics_nighttime_falling_asleep_latency) + ":";
                rows.add(new ResultRow(label, mood.minutesNight));
            }
        }
        
        // Calculate keyed statistics.
        ReportHeading title = new ReportHeading(R.string.statistics_report_title_flags);
        // The flags title is added before knowing whether any keyed statistic matched; the check
        // at the end removes it when none did.
        rows.add(title);
        boolean anyFlag = false;
        for (KeyedStatistic keyed : this.keyedStats)
        {
            // Only types matched by at least one item get a row, labelled through
            // statistics_report_flagstats_fmt.
            if (keyed.frequency.count != 0)
            {
                String label = "\t" + res.getString(
                    R.string.statistics_report_flagstats_fmt,
                    typeLabels.get(keyed.statistic.toString()));
                rows.add(new ResultRow(label, keyed.frequency));
                anyFlag = true;
            }
        }
        
        // With no flag rows the title is still the last element, so removing the final index drops
        // just the title and keeps the mood blocks.
        if (!anyFlag)
        {
            rows.remove(rows.size() - 1);
        }
    }
}
