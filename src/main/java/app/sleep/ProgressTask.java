package app.sleep;

import android.app.ProgressDialog;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import app.sleep.chart.ChartView;

import java.util.Random;

/**
 * One UI step of SleepDataTask. For the report, which 0 creates and shows the progress dialog, 1
 * advances it by one, 2 dismisses it, and 3 or 4 show a no-data snackbar. 15 ends the deletion of
 * the history, 16 the statistics computation and 28 the load of a graph.
 */
public final class ProgressTask implements Runnable {

    public final int which;
    public final SleepDataTask owner;

    public ProgressTask(SleepDataTask owner, int which) {
        this.which = which;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch(this.which) {
            case 0: {
                SleepDataTask task1 = this.owner;
                StatisticsFragment host = (StatisticsFragment) task1.host;
                // resource keeps the dialog for steps 1 and 2, which throw if step 0 has not run.
                // Style 1 is the horizontal bar. The max is the row count, so 30 rows take 30
                // increments to fill.
                task1.resource = new ProgressDialog(host.getActivity());
                ((ProgressDialog) task1.resource).setProgressStyle(1);
                ((ProgressDialog) task1.resource).setProgress(0);
                ((ProgressDialog) task1.resource).setMax(host.rowItems.size());
                ((ProgressDialog) task1.resource).setIndeterminate(false);
                ((ProgressDialog) task1.resource).setCancelable(false);
                ((ProgressDialog) task1.resource).setTitle(R.string.compute_statistics);
                // A random entry is picked on every run.
                String[] messages = host.getResources().getStringArray(R.array.progress_messages);
                ((ProgressDialog) task1.resource).setMessage(messages[new Random().nextInt(messages.length)]);
                ((ProgressDialog) task1.resource).show();
            } break;
            case 1:
                ProgressDialog progress2 = ((ProgressDialog) this.owner.resource);
                // Reads the current value and adds one, so each posted step moves exactly one row.
                progress2.setProgress(progress2.getProgress() + 1);
                break;
            case 2:
                ((ProgressDialog) this.owner.resource).dismiss();
                break;
            case 3:
                Snackbar.make(((StatisticsFragment) owner.host).requireActivity().findViewById(R.id.statistics_main_content), R.string.msg_no_data, 0).show();
                break;
            case 15:
                // The history is deleted: the dialog shown while deleting goes.
                ((ProgressDialog) this.owner.resource).dismiss();
                break;
            case 16: {
                // The statistics are computed (and finished by the task): the rows show them.
                StatisticsFragment host = (StatisticsFragment) this.owner.host;
                host.progressContainer.setVisibility(View.GONE);
                host.periodSpinner.setEnabled(true);
                host.relativePeriodSpinner.setEnabled(true);
                host.predefinedPeriodSpinner.setEnabled(true);
                host.needsRecompute = false;
                host.rowAdapter.rebuildRows();
                host.updateMenuItemEnabled(null);
            } break;
            case 28: {
                // The graph has its data: it may draw, the progress circle goes and the graph is
                // shown.
                ((chart.ChartView) this.owner.resource).hasData = true;
                GraphsFragment host = (GraphsFragment) this.owner.host;
                if (host.updater.payload != null) {
                    ((View) host.updater.payload).setVisibility(View.GONE);
                }
                host.showGraphView((ChartView) this.owner.resource);
            } break;
            default:
                Snackbar.make(((StatisticsFragment) owner.host).requireActivity().findViewById(R.id.statistics_main_content), R.string.msg_no_data, 0).show();
        }
    }

} // end class ProgressTask
