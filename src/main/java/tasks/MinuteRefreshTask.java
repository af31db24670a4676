package tasks;

import app.stats.summary.Statistic;
import app.sleep.StatisticsFragment;

/**
 * Runs half a second after each full minute: the balances that run up to now take the new time,
 * the rows are redrawn, and the task is posted again for the next minute.
 */
public final class MinuteRefreshTask implements Runnable {
    public final StatisticsFragment fragment;

    public MinuteRefreshTask(StatisticsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        for (Statistic statistic : fragment.predefinedPeriodList) {
            statistic.onTimeChanged(now);
        }
        if (fragment.rowAdapter != null) {
            fragment.rowAdapter.rebuildRows();
        }
        fragment.refreshHandler.postDelayed(this, 60 * 1000 - now % (60 * 1000) + 500);
    }
}
