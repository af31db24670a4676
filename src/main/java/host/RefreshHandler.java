package host;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.sleep.StatisticsFragment;

/**
 * The statistics screen's handler on the main thread: the computation posts its steps to it and
 * sends the number of rows read so far as "progress".
 */
public final class RefreshHandler extends Handler {
    public final StatisticsFragment fragment;

    public RefreshHandler(StatisticsFragment fragment) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        fragment.progressBar.setProgress(msg.getData().getInt("progress"));
        StatisticsFragment.updateProgressText(fragment);
    }
}
