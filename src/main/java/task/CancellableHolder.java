package task;

import android.os.Handler;

/**
 * Holds the work posted on a handler; cancel drops what has not run yet.
 */
public final class CancellableHolder implements Cancellable {
    public final Handler handler;

    public CancellableHolder(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void cancel() {
        handler.removeCallbacksAndMessages(null);
    }
}
