/*
 * Runs a WorkerCallable as a FutureTask and, in done(), passes its outcome to the owning
 * BackgroundTask, unless that task's mTaskInvoked flag is already set.
 */
package app.task;

import app.work.WorkerCallable;

import android.util.Log;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Future that posts the task's result once the work is done.
 */
@SuppressWarnings("unused")
public final class TaskFuture extends FutureTask<Object> {
    public TaskFuture(BackgroundTask manager, WorkerCallable worker) {
        super(worker);
        task = manager;
    }

    @Override
    public final void done() {
        final Object result;
        try {
            // done() runs only after the future has completed, so get() returns at once. A
            // cancelled future throws CancellationException here, and null is posted instead.
            result = get();

            if (!task.mTaskInvoked.get()) {
                task.postResult(result);
            }
        } catch (InterruptedException e) {
            Log.w("AsyncTask", e);
        } catch (ExecutionException e) {
            // A failure inside the callable is rethrown with its cause on whichever thread
            // completed the future.
            throw new RuntimeException("An error occurred while executing doInBackground()",
                    e.getCause());
        } catch (CancellationException e) {
            if (!task.mTaskInvoked.get()) {
                task.postResult(null);
            }
        } catch (Throwable t) {
            throw new RuntimeException("An error occurred while executing "
                    + "doInBackground()", t);
        }
    }

    public final BackgroundTask task;
}
