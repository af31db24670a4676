/*
 * A mode-4 task call that completes its TaskSource with false after checking that the client's
 * listener map holds nothing under a null key. Every failure goes to the same task: a remote error
 * becomes an ApiException, and a runtime error is set as it is. Unlike FeatureTaskCall, a
 * DeadObjectException fails the task before it is rethrown. updateListenerState does nothing.
 */
package app.tasks;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;

import app.async.TaskImpl;
import app.async.TaskSource;
import app.charts.ChartDataReader;
import gms.ApiException;

public final class ListenerRemovalCall extends ChartFormatterFactory {

    public final TaskSource completer;

    public ListenerRemovalCall(TaskSource taskCompletionSource) {
        super(4);
        this.completer = taskCompletionSource;
    }

    @Override
    public final boolean isAutoResolvable(CountStatSource countStatSource) {
        // Returns false when nothing is stored under the null key and throws ClassCastException
        // otherwise; getRequiredFeatures follows the same rule but returns null.
        if (countStatSource.listenerMap.get(null) == null) {
            return false;
        }
        throw new ClassCastException();
    }

    @Override
    public final Feature[] getRequiredFeatures(CountStatSource countStatSource) {
        if (countStatSource.listenerMap.get(null) != null) {
            throw new ClassCastException();
        }
        return null;
    }

    @Override
    public final void setFailure(Status status) {
        ApiException apiException = new ApiException(status);
        this.completer.setException(apiException);
    }

    @Override
    public final void setException(RuntimeException runtimeException) {
        this.completer.setException(runtimeException);
    }

    @Override
    public final void doExecute(CountStatSource countStatSource) throws DeadObjectException {
        try {
            unregister(countStatSource);
        } catch (DeadObjectException e) {
            setFailure(statusOf(e));
            throw e;
        } catch (RemoteException e) {
            setFailure(statusOf(e));
        } catch (RuntimeException runtimeException) {
            this.completer.setException(runtimeException);
        }
    }

    @Override
    public final void updateListenerState(ChartDataReader reader, boolean z) {
    }

    public final void unregister(CountStatSource countStatSource) throws RemoteException {
        // The entry is removed from the map before the throw, so a second call finds no entry
        // under the null key.
        if (countStatSource.listenerMap.remove(null) != null) {
            throw new ClassCastException();
        }
        // Completes the task with false unless it already has a result.
        TaskImpl task = this.completer.task;
        synchronized (task.lock) {
            if (task.complete) {
                return;
            }
            task.complete = true;
            task.result = Boolean.FALSE;
        }
        // Listeners are flushed outside the lock, so their callbacks do not run while it is held;
        // a task that was already complete returned earlier and flushes nothing.
        task.listenerQueue.flush(task);
    }
}
