package app.stats.summary;

import android.content.res.Resources;
import android.os.Bundle;

import java.util.ArrayList;

import app.R;
import app.sleep.ReportHeading;
import app.sleep.ResultRow;
import app.sleep.SettingsStore;
import app.sleep.SleepAid;
import app.sleep.SleepRecord;
import app.sleep.SleepUtils;

/**
 * A {@link ListStatistic} that keeps one group of statistics nodes per
 * grouping item and reports every group that has data.
 */
public final class GroupedStatistic extends ListStatistic
{


/**
 * All three row builders read this, so it must be non-null before finish() or restore() runs.
 */
public SettingsStore _settings;
/**
 * Holds one grouping object per group. Its element type depends on _type: StatisticsBundle for 0,
 * StatComponents for 1, and StatisticsHolder for any other value. Every method casts to that type,
 * so an element of another type fails with a ClassCastException when the list is walked. The
 * constructor sets neither this list nor _settings, so both must be assigned before the first call
 * into this node.
 */
public ArrayList _entries;
public final int _type;


/**
 * Constructor.
 *
 * @param key The key identifying this node.
 * @param type Which of the three kinds of grouping this node builds.
 */
public GroupedStatistic(String key, int type)
    {
    super(key);

    // _type is fixed here and selects the branch taken by every other method.
    _type = type;

    return;
    }


/**
 * Let this node process a {@link SleepRecord} that it has been passed from
 * its parent {@link ListStatistic}, accumulating its statistics if the record
 * is of the right kind and matches a grouping of this node.
 *
 * @param period The sleep record to accumulate.
 */
@Override
public final void accumulate(SleepRecord period)
    {
    // Only records whose kind is 1 are counted, and all others are ignored. Matching uses
    // contains() on the record's aid or item list, so a record with several entries is counted in
    // each group it matches. Group totals can therefore add up to more than the number of records.
    switch (_type)
        {
        // The NONE grouping also collects records whose primary aid list is empty.
        case 0:
        // Iterate through the groupings.
            if (period.type == 1)
                for (StatisticsBundle node: (ArrayList<StatisticsBundle>)_entries)
                    // If this period matches the grouping...
                    if (period.aids.items.contains(node.store) ||
                            (node.store.matches(SleepAid.NONE) && period.aids.items.isEmpty()))
                        {
                        // Tell all of its statistics nodes to accumulate it.
                        node.durationMean.accumulate(period);
                        node.bedtimeMean.accumulate(period);
                        node.qualityStat.accumulate(period);

                        // Only records with a non-zero bedtime feed these two nodes. Their sample
                        // counts can therefore be lower than the count shown in the group heading.
                        // Which nodes sit behind this check differs by grouping kind.
                        if (period.bedtime.getTimeInMillis() != 0)
                            {
                            node.durationSd.accumulate(period);
                            node.bedtimeSd.accumulate(period);
                            }

                        node.napStat.accumulate(period);
                        node.asleepMean.accumulate(period);
                        // The clock node receives the record's dreams, not the record
                        // itself.
                        node.clock.accumulate(period.dreams);
                        }

            break;

        // A grouping with a null root collects records that have no primary aid entries.
        case 1:
        // Iterate through the groupings.
            if (period.type == 1)
                for (StatComponents node: (ArrayList<StatComponents>)_entries)
                    // If this period matches the grouping...
                    if ((node.root == null && period.hindrances.items.isEmpty()) ||
                            (node.root != null && period.hindrances.items.contains(node.root)))
                        {
                        // Tell all of its statistics nodes to accumulate it.
                        node.store.accumulate(period);
                        node.timeStat.accumulate(period);
                        node.targetStat.accumulate(period);

                        // The same bedtime rule applies here, to durationStat and countStat.
                        if (period.bedtime.getTimeInMillis() != 0)
                            {
                            node.durationStat.accumulate(period);
                            node.countStat.accumulate(period);
                            }

                        node.presenter.accumulate(period);
                        node.populationStat.accumulate(period);
                        node.format.accumulate(period.dreams);
                        }

            break;

        // A grouping with a null store collects records that have no secondary aids.
        default:
        // Iterate through the groupings.
            if (period.type == 1)
                for (StatisticsHolder node: (ArrayList<StatisticsHolder>)_entries)
                    // If this period matches the grouping...
                    if ((node.store == null && period.tags.items.isEmpty()) ||
                            (node.store != null && period.tags.items.contains(node.store)))
                        {
                        // Tell all of its statistics nodes to accumulate it.
                        node.durationMean.accumulate(period);
                        node.durationSd.accumulate(period);
                        node.qualityStat.accumulate(period);

                        // Here the bedtime rule guards bedtimeMean and bedtimeSd.
                        if (period.bedtime.getTimeInMillis() != 0)
                            {
                            node.bedtimeMean.accumulate(period);
                            node.bedtimeSd.accumulate(period);
                            }

                        node.napStat.accumulate(period);
                        node.asleepMean.accumulate(period);
                        node.clock.accumulate(period.dreams);
                        }

            break;
        }

    return;
    }


/**
 * Reset all child nodes to their initial states
 * (when the query to the sleep database is to be run again).
 */
@Override
public final void reset()
    {
    switch (_type)
        {
        case 0:
        // Iterate through the groupings.
            for (StatisticsBundle node: (ArrayList<StatisticsBundle>)_entries)
                {
                // Tell all of its statistics nodes to reset.
                node.durationMean.reset();
                node.bedtimeMean.reset();
                node.durationSd.reset();
                node.bedtimeSd.reset();
                // napStat is cleared by zeroing its value field, not through a reset() call.
                node.napStat.value = 0;
                node.asleepMean.reset();
                node.qualityStat.reset();
                node.clock.reset();
                }

            break;

        case 1:
        // Iterate through the groupings.
            for (StatComponents node: (ArrayList<StatComponents>)_entries)
                {
                // Tell all of its statistics nodes to reset.
                node.store.reset();
                node.timeStat.reset();
                node.durationStat.reset();
                node.countStat.reset();
                node.presenter.value = 0;
                node.populationStat.reset();
                node.targetStat.reset();
                node.format.reset();
                }

            break;

        default:
        // Iterate through the groupings.
            for (StatisticsHolder node: (ArrayList<StatisticsHolder>)_entries)
                {
                // Tell all of its statistics nodes to reset.
                node.durationMean.reset();
                node.durationSd.reset();
                node.bedtimeMean.reset();
                node.bedtimeSd.reset();
                node.napStat.value = 0;
                node.asleepMean.reset();
                node.qualityStat.reset();
                node.clock.reset();
                }

            break;
        }

    return;
    }


/**
 * Mark the child statistics nodes that need it as finished, then build the
 * ArrayList of result objects with the results of all child nodes.
 */
@Override
public final void finish()
    {
    switch (_type)
        {
        case 0:
        // Iterate through the groupings.
            for (StatisticsBundle node: (ArrayList<StatisticsBundle>)_entries)
                {
                // These flags are set before the rows are built, so the flagged nodes report in
                // their finished state. Which nodes are flagged differs by grouping kind.
                node.bedtimeMean.finished = true;
                node.bedtimeSd.finished = true;
                }

            buildEntryRows();

            break;

        case 1:
        // Iterate through the groupings.
            for (StatComponents node: (ArrayList<StatComponents>)_entries)
                {
                node.timeStat.finished = true;
                node.countStat.finished = true;
                }

            buildSecondEntryRows();

            break;

        default:
        // Iterate through the groupings.
            for (StatisticsHolder node: (ArrayList<StatisticsHolder>)_entries)
                {
                node.durationSd.finished = true;
                node.bedtimeSd.finished = true;
                }

            buildThirdEntryRows();

            break;
        }

    return;
    }


/**
 * Instruct all statistics nodes to restore any serialized state information.
 */
@Override
public final void restore(Bundle state)
    {
    switch (_type)
        {
        case 0:
        // Iterate through the groupings.
            for (StatisticsBundle node: (ArrayList<StatisticsBundle>)_entries)
                {
                // Tell all of its statistics nodes to restore.
                node.durationMean.restore(state);
                node.bedtimeMean.restore(state);
                node.durationSd.restore(state);
                node.bedtimeSd.restore(state);
                node.napStat.restore(state);
                node.asleepMean.restore(state);
                node.qualityStat.restore(state);
                node.clock.totalStat.restore(state);
                }

            // Rows are rebuilt straight after restoring because restored state does not pass
            // through finish() again. This step reads _settings.
            buildEntryRows();

            break;

        case 1:
        // Iterate through the groupings.
            for (StatComponents node: (ArrayList<StatComponents>)_entries)
                {
                // Tell all of its statistics nodes to restore.
                node.store.restore(state);
                node.timeStat.restore(state);
                node.durationStat.restore(state);
                node.countStat.restore(state);
                node.presenter.restore(state);
                node.populationStat.restore(state);
                node.targetStat.restore(state);
                node.format.totalStat.restore(state);
                }

            buildSecondEntryRows();

            break;

        default:
        // Iterate through the groupings.
            for (StatisticsHolder node: (ArrayList<StatisticsHolder>)_entries)
                {
                // Tell all of its statistics nodes to restore.
                node.durationMean.restore(state);
                node.durationSd.restore(state);
                node.bedtimeMean.restore(state);
                node.bedtimeSd.restore(state);
                node.napStat.restore(state);
                node.asleepMean.restore(state);
                node.qualityStat.restore(state);
                node.clock.totalStat.restore(state);
                }

            buildThirdEntryRows();

            break;
        }

    return;
    }


/**
 * Instruct all statistics nodes to serialize any state information into a
 * Bundle.
 *
 * @param  state A Bundle into which to place state information.
 */
@Override
public final void save(Bundle state)
    {
    switch (_type)
        {
        // This writes the same nodes that restore() reads, including only the totalStat part of
        // the clock node. A node added to one of the two methods and not the other will not come
        // back after a restore. Rows are not rebuilt here.
        case 0:
        // Iterate through the groupings.
            for (StatisticsBundle node: (ArrayList<StatisticsBundle>)_entries)
                {
                // Tell all of its statistics nodes to save.
                node.durationMean.save(state);
                node.bedtimeMean.save(state);
                node.durationSd.save(state);
                node.bedtimeSd.save(state);
                node.napStat.save(state);
                node.asleepMean.save(state);
                node.qualityStat.save(state);
                node.clock.totalStat.save(state);
                }

            break;

        case 1:
        // Iterate through the groupings.
            for (StatComponents node: (ArrayList<StatComponents>)_entries)
                {
                // Tell all of its statistics nodes to save.
                node.store.save(state);
                node.timeStat.save(state);
                node.durationStat.save(state);
                node.countStat.save(state);
                node.presenter.save(state);
                node.populationStat.save(state);
                node.targetStat.save(state);
                node.format.totalStat.save(state);
                }

            break;

        default:
        // Iterate through the groupings.
            for (StatisticsHolder node: (ArrayList<StatisticsHolder>)_entries)
                {
                // Tell all of its statistics nodes to save.
                node.durationMean.save(state);
                node.durationSd.save(state);
                node.bedtimeMean.save(state);
                node.bedtimeSd.save(state);
                node.napStat.save(state);
                node.asleepMean.save(state);
                node.qualityStat.save(state);
                node.clock.totalStat.save(state);
                }

            break;
        }

    return;
    }


/**
 * Build the result rows for the first kind of grouping.
 */
public void buildEntryRows()
    {
    // Get the resources for the labels.
    Resources res = _settings.context.getResources();

    // Initialize some things.
    ArrayList display = this.items;

    // The shared items list is cleared first, so each build replaces the earlier rows instead of
    // appending to them. A group with no duration events adds no rows at all. With no matching
    // records the list stays empty.
    display.clear();

    // Iterate through the groupings.
    for (StatisticsBundle node: (ArrayList<StatisticsBundle>)_entries)
        // If there is data...
        if (node.durationMean.hasEvents())
            {
            // Report the grouping label.
            String groupName;

            if (node.store.matches(SleepAid.NONE))
                groupName = res.getString(R.string.no_aids_label);
            else
                groupName = node.store.getLabel();

            ReportHeading header = new ReportHeading(groupName);

            // The heading value is the record count, a space, then the report_entries text. For
            // example, a count of 12 gives "12 " followed by that text.
            header.value = SleepUtils.appendResourceString(res,
                    R.string.report_entries,
                    new StringBuilder().append(Long.toString(node.durationMean.count)).append(' '));

            display.add(header);

            // Report the result of the duration mean statistic.
            ResultRow row = new ResultRow("\t" + res.getString(R.string.overall_duration) + ':',
                    node.durationMean);

            display.add(row);

            // Report the duration sd.
            row = new ResultRow(
                    SleepUtils.appendResourceString(res, R.string.duration_sd, new StringBuilder().append('\t')),
                    node.bedtimeMean);

            display.add(row);

            // Report the mean time to fall asleep.
            row = new ResultRow(
                    SleepUtils.appendResourceString(res, R.string.time_to_fall_asleep_report, new StringBuilder().append('\t')),
                    node.durationSd);

            display.add(row);

            // Report the time to fall asleep sd.
            row = new ResultRow(
                    '\t' + res.getString(R.string.stats_time_to_fall_asleep_sd) + ':',
                    node.bedtimeSd);

            display.add(row);

            // Report the longest uninterrupted period.
            row = new ResultRow(
                    '\t' + res.getString(R.string.stats_longest_uninterrupted) + ':',
                    node.napStat);

            display.add(row);

            // Report the mean longest uninterrupted period.
            row = new ResultRow(
                    '\t' + res.getString(R.string.stats_longest_uninterrupted_mean) + ':',
                    node.asleepMean);

            display.add(row);

            // Report the result of the sum of quality ratings.
            row = new ResultRow(
                    '\t' + res.getString(R.string.overall_quality) + ':',
                    node.qualityStat);

            display.add(row);

            // Report the result of the sum, mean, and sd of clock times.
            long sampleCount = node.durationMean.count;

            // The clock rows use the duration mean's count as their sample count, which is the
            // same number shown in the heading.
            node.clock.appendRows(display, sampleCount, res);
            }

    return;
    }


/**
 * Build the result rows for the second kind of grouping.
 */
public void buildSecondEntryRows()
    {
    // Get the resources for the labels.
    Resources res = _settings.context.getResources();

    // Initialize some things.
    ArrayList display = this.items;

    // The layout matches buildEntryRows(), but here node.store supplies both the event test and
    // the heading count.
    display.clear();

    // Iterate through the groupings.
    for (StatComponents node: (ArrayList<StatComponents>)_entries)
        // If there is data...
        if (node.store.hasEvents())
            {
            // Report the grouping label.
            String groupName;

            // A null root is the grouping of records with no hindrance, and it takes the
            // no_hindrances_label.
            if (node.root == null)
                groupName = res.getString(R.string.no_hindrances_label);
            else
                groupName = node.root.getLabel();

            ReportHeading header = new ReportHeading(groupName);

            header.value = SleepUtils.appendResourceString(res,
                    R.string.report_entries,
                    new StringBuilder().append(Long.toString(node.store.count)).append(' '));

            display.add(header);

            // Report the result of the duration mean statistic.
            ResultRow row = new ResultRow("\t" + res.getString(R.string.overall_duration) + ':',
                    node.store);

            display.add(row);

            // Report the duration sd.
            row = new ResultRow(
                    SleepUtils.appendResourceString(res, R.string.duration_sd, new StringBuilder().append('\t')),
                    node.timeStat);

            display.add(row);

            // Report the mean time to fall asleep.
            row = new ResultRow(
                    SleepUtils.appendResourceString(res, R.string.time_to_fall_asleep_report, new StringBuilder().append('\t')),
                    node.durationStat);

            display.add(row);

            // Report the time to fall asleep sd.
            row = new ResultRow(
                    '\t' + res.getString(R.string.stats_time_to_fall_asleep_sd) + ':',
                    node.countStat);

            display.add(row);

            // Report the longest uninterrupted period.
            row = new ResultRow(
                    '\t' + res.getString(R.string.stats_longest_uninterrupted) + ':',
                    node.presenter);

            display.add(row);

            // Report the mean longest uninterrupted period.
            row = new ResultRow(
                    '\t' + res.getString(R.string.stats_longest_uninterrupted_mean) + ':',
                    node.populationStat);

            display.add(row);

            // Report the overall quality.
            row = new ResultRow('\t' + res.getString(R.string.overall_quality) + ':', node.targetStat);

            display.add(row);

            // Report the result of the sum, mean, and sd of clock times.
            long sampleCount = node.store.count;

            node.format.appendRows(display, sampleCount, res);
            }

    return;
    }


/**
 * Build the result rows for the third kind of grouping.
 */
public void buildThirdEntryRows()
    {
    // Get the resources for the labels.
    Resources res = _settings.context.getResources();

    // Initialize some things.
    ArrayList display = this.items;

    // The layout is the same again, and durationMean supplies both the heading count and the clock
    // sample count.
    display.clear();

    // Iterate through the groupings.
    for (StatisticsHolder node: (ArrayList<StatisticsHolder>)_entries)
        // If there is data...
        if (node.durationMean.hasEvents())
            {
            // Report the grouping label.
            String groupName;

            // A null store is the grouping of records with no tag.
            if (node.store == null)
                groupName = res.getString(R.string.no_items_label);
            else
                groupName = node.store.getName();

            ReportHeading header = new ReportHeading(groupName);

            header.value = SleepUtils.appendResourceString(res,
                    R.string.report_entries,
                    new StringBuilder().append(Long.toString(node.durationMean.count)).append(' '));

            display.add(header);

            // Report the result of the duration mean statistic.
            ResultRow row = new ResultRow("\t" + res.getString(R.string.overall_duration) + ':',
                    node.durationMean);

            display.add(row);

            // Report the duration sd.
            row = new ResultRow(
                    SleepUtils.appendResourceString(res, R.string.duration_sd, new StringBuilder().append('\t')),
                    node.durationSd);

            display.add(row);

            // Report the mean time to fall asleep.
            row = new ResultRow(
                    SleepUtils.appendResourceString(res, R.string.time_to_fall_asleep_report, new StringBuilder().append('\t')),
                    node.bedtimeMean);

            display.add(row);

            // Report the time to fall asleep sd.
            row = new ResultRow(
                    '\t' + res.getString(R.string.stats_time_to_fall_asleep_sd) + ':',
                    node.bedtimeSd);

            display.add(row);

            // Report the longest uninterrupted period.
            row = new ResultRow(
                    '\t' + res.getString(R.string.stats_longest_uninterrupted) + ':',
                    node.napStat);

            display.add(row);

            // Report the mean longest uninterrupted period.
            row = new ResultRow(
                    '\t' + res.getString(R.string.stats_longest_uninterrupted_mean) + ':',
                    node.asleepMean);

            display.add(row);

            // Report the result of the sum of quality ratings.
            row = new ResultRow('\t' + res.getString(R.string.overall_quality) + ':', node.qualityStat);

            display.add(row);

            // Report the result of the sum, mean, and sd of clock times.
            long sampleCount = node.durationMean.count;

            node.clock.appendRows(display, sampleCount, res);
            }

    return;
    }


}
