package app.progress;

import app.sleep.SleepDataTask;
import app.sleep.StatisticsFragment;

/**
 * Posted by the statistics computation once it knows its row count: the progress bar of the
 * statistics screen runs from 0 to that count.
 */
public final class SetProgressBarMaxRunnable implements Runnable {
    public final int max;
    public final int kind;
    public final SleepDataTask task;

    public SetProgressBarMaxRunnable(int max, int kind, SleepDataTask task) {
        this.max = max;
        this.kind = kind;
        this.task = task;
    }

    @Override
    public void run() {
        StatisticsFragment fragment = (StatisticsFragment) task.host;
        fragment.progressBar.setIndeterminate(false);
        fragment.progressBar.setMax(max);
        fragment.progressBar.setProgress(0);
        StatisticsFragment.updateProgressText(fragment);
    }
}
