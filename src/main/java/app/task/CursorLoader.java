package app.task;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import app.activities.HostActivity;
import app.content.LoaderObserver;
import app.loaders.RecordLoader;
import app.os.CancelSignal;
import app.os.LoadCanceledException;
import app.text.ClassTags;
import app.ui.ToolbarController;
import app.util.StringBuilders;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Loads a cursor from a content provider on a background task and delivers it to its listener.
 */
@SuppressWarnings("unused")
public final class CursorLoader {
    /**
     * @param context the parent context for the loader
     * @param uri the URI of the content provider to query
     * @param projection a list of which columns to return
     */
    public CursorLoader(HostActivity context, Uri uri, String[] projection) {
        // The application context keeps the loader from holding the activity.
        this.context = context.getApplicationContext();
        this.executor = BackgroundTask.THREAD_POOL_EXECUTOR;
        this.observer = new LoaderObserver(this);
        this.uri = uri;
        this.projection = projection;
        // Newest first, reading the sleep column as Unix seconds.
        this.sortOrder = "datetime(sleep, 'unixepoch') DESC";
    }

    /**
     * Hands the current task to the executor, unless a cancelled task is still finishing.
     */
    public final void executeLoad() {
        // Nothing is submitted while a cancelled task is still finishing or when there is no task.
        if (mCancellingTask == null && mTask != null) {
            BackgroundTask task = mTask;
            ThreadPoolExecutor executor = this.executor;
            if (task.status != 1) {
                int state = StringBuilders.ordinal(task.status);
                if (state == 1) {
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                }
                if (state != 2) {
                    throw new IllegalStateException("We should never reach this state");
                }
                throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
            }
            // Marked running before submission, so a second call throws instead of running it
            // twice.
            task.status = 2;
            executor.execute(task.future);
        }
    }

    /**
     * Attempts to cancel the current load task.
     */
    public final void cancelLoad() {
        if (mTask != null) {
            if (!started) {
                // Records that a load is still wanted while the loader is not started.
                pendingLoad = true;
            }
            if (mCancellingTask != null) {
                mTask = null;
            } else {
                BackgroundTask task = mTask;
                task.mCancelled.set(true);
                // cancel(false) does not interrupt a running load; only a successful cancel marks
                // the task as cancelling and signals the query.
                if (task.future.cancel(false)) {
                    mCancellingTask = mTask;
                    // Locked because loadInBackground creates and clears the signal under the same
                    // lock.
                    synchronized (this) {
                        CancelSignal signal = mCancellationSignal;
                        if (signal != null) {
                            signal.cancel();
                        }
                    }
                }
                // The task is dropped either way, so a later executeLoad needs a new one.
                mTask = null;
            }
        }
    }

    /**
     * Called on a worker thread to query the content provider.
     *
     * @return the loaded cursor
     *
     * @throws LoadCanceledException if a cancelled task is still finishing
     */
    public final Cursor loadInBackground() {
        synchronized (this) {
            // A cancelled task still finishing stops this load before any query starts.
            if (mCancellingTask != null) {
                throw new LoadCanceledException();
            }
            mCancellationSignal = new CancelSignal();
        }
        try {
            Cursor cursor = ToolbarController.query(context.getContentResolver(), uri,
                    projection, sortOrder, mCancellationSignal);
            if (cursor != null) {
                try {
                    // Ensure the cursor window is filled.
                    cursor.getCount();
                    // Registered so content changes reach the loader through its observer.
                    cursor.registerContentObserver(observer);
                } catch (RuntimeException ex) {
                    // The cursor is closed before rethrowing so a failed load leaves no open
                    // cursor.
                    cursor.close();
                    throw ex;
                }
            }
            return cursor;
        } finally {
            synchronized (this) {
                // Cleared so a later cancel does not signal a finished query.
                mCancellationSignal = null;
            }
        }
    }

    /**
     * Sends the result of a load to the registered listener, closing the cursor it replaces.
     *
     * @param cursor
     */
    public final void deliverResult(Cursor cursor) {
        // released starts true, so until it is cleared every delivered cursor is closed and
        // dropped.
        if (released) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        Cursor oldCursor = mCursor;
        mCursor = cursor;

        if (started && listener != null) {
            // setValue is used on the main thread, postValue from any other.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                listener.setValue(cursor);
            } else {
                listener.postValue(cursor);
            }
        }

        // The old cursor is closed only after the new one is handed on, and never when it is the
        // same cursor.
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder(64);
        ClassTags.appendShortTag(this, sb);
        sb.append(" id=");
        // The id is always 0.
        sb.append(0);
        sb.append("}");
        return sb.toString();
    }

    public Context context;

    /**
     * The listener that receives loaded cursors.
     */
    public RecordLoader listener;

    /**
     * The cursor last delivered.
     */
    public Cursor mCursor;

    public final Uri uri;
    public final String[] projection;
    public final String sortOrder;

    /**
     * Executor that runs the load tasks.
     */
    public final ThreadPoolExecutor executor;

    public volatile BackgroundTask mTask;
    public volatile BackgroundTask mCancellingTask;

    public final LoaderObserver observer;

    public boolean started = false;
    public boolean stopped = false;
    public boolean released = true;
    public boolean abandoned = false;
    public boolean pendingLoad = false;

    public CancelSignal mCancellationSignal;
}
