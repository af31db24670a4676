package format;

import android.content.res.Resources;

import java.util.ArrayList;

import app.R;
import app.sleep.ResultRow;
import app.sleep.RuleList;
import app.stats.summary.PeriodStatistic;

/**
 * The dreams of one group of records (an aid, hindrance or tag): their count, shown per record of
 * the group.
 */
public final class StatFormatter {
    /** value counts the dreams of the group's records. */
    public final PeriodStatistic totalStat;

    public StatFormatter(String key) {
        totalStat = new PeriodStatistic(key + "_DREAMS", 1);
    }

    public void reset() {
        totalStat.reset();
    }

    /** Adds the dreams of one record of the group. */
    public void accumulate(RuleList dreams) {
        totalStat.value += dreams.items.size();
    }

    /** Adds the row of dreams per record, sampleCount being the group's records. */
    public void appendRows(ArrayList rows, long sampleCount, Resources res) {
        ResultRow row = new ResultRow("\t" + res.getString(R.string.stats_group_dreams_per_night) + ":");
        row.payload = String.format("%.2f", totalStat.value / (double) sampleCount);
        rows.add(row);
    }
}
