/*
 * A Runnable that applies one change to the ProgressCircle held in a ChartDataReader's payload. An
 * INIT update sets the maximum, resets progress to zero and makes the circle visible. Any other
 * kind sets the current progress.
 */
package app.sleep.chart;

import android.view.View;

import com.rennotec.android.libraries.atk.ProgressCircle;

import app.data.ChartDataReader;

public final class ProgressUpdate implements Runnable {

    public static final int INIT = 0;

    public final int kind;
    public final ChartDataReader target;
    public final int value;

    public ProgressUpdate(ChartDataReader target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public void run() {
        // Every kind other than INIT (0) is treated as a progress update, and each change is
        // followed by invalidate to request a redraw.
        switch (kind) {
            case INIT:
                ((ProgressCircle) target.payload).max = value;
                ((ProgressCircle) target.payload).progress = 0;
                ((ProgressCircle) target.payload).invalidate();
                ((ProgressCircle) target.payload).setVisibility(View.VISIBLE);
                break;
            default:
                ((ProgressCircle) target.payload).progress = value;
                ((ProgressCircle) target.payload).invalidate();
                break;
        }
    }
}
