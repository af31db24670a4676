/*
 * A task call that runs a StatisticsUpdater request against a client and reports the outcome
 * through a TaskSource. Feature requirements and the auto-resolve flag come from the request.
 * Failures become an ApiException or ResolvableApiException on the task, while a
 * DeadObjectException goes up to the caller. updateListenerState links the task to a
 * ChartDataReader by recording it in the reader's listener map and queuing a callback on the task.
 */
package app.tasks;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;

import java.util.Map;

import app.async.ExecutorHolder;
import app.async.RequestTask;
import app.async.TaskImpl;
import app.async.TaskSource;
import app.charts.ChartDataReader;
import app.labels.BedtimeLabelFormatter;
import app.stats.StatisticsUpdater;
import app.status.StatusMapper;
import gms.ApiException;
import gms.ResolvableApiException;

public final class FeatureTaskCall extends ChartFormatterFactory {

    public final StatisticsUpdater callRequest;
    public final TaskSource taskSource;
    public final StatusMapper statusMapper;

    public FeatureTaskCall(int i, StatisticsUpdater callRequest, TaskSource taskSource, StatusMapper statusMapper) {
        super(i);
        this.taskSource = taskSource;
        this.callRequest = callRequest;
        this.statusMapper = statusMapper;
        // Rejects mode 2 combined with auto-resolve at construction, so such an instance is never
        // returned.
        if ((i == 2) && callRequest.autoResolve) {
            throw new IllegalArgumentException("Best-effort write calls cannot pass methods that should auto-resolve missing features.");
        }
    }

    @Override
    public final boolean isAutoResolvable(CountStatSource countStatSource) {
        return callRequest.autoResolve;
    }

    @Override
    public final Feature[] getRequiredFeatures(CountStatSource countStatSource) {
        return (Feature[]) callRequest.features;
    }

    @Override
    public final void setFailure(Status status) {
        // Throws NullPointerException here if no mapper was supplied, before any exception reaches
        // the task.
        this.statusMapper.getClass();
        ApiException apiException;
        // A status that carries a resolution becomes the resolvable subtype, so callers can tell
        // the two apart.
        if (status.resolution != null) {
            apiException = new ResolvableApiException(status);
        } else {
            apiException = new ApiException(status);
        }
        this.taskSource.setException(apiException);
    }

    @Override
    public final void setException(RuntimeException runtimeException) {
        this.taskSource.setException(runtimeException);
    }

    @Override
    public final void doExecute(CountStatSource countStatSource) throws DeadObjectException {
        try {
            ((RequestSender) ((StatisticsUpdater) this.callRequest.inner).features).sendRequest(countStatSource.client, this.taskSource);
        } catch (DeadObjectException e) {
            // Rethrown without touching the task, leaving the dead connection to the caller; other
            // remote errors fail the task.
            throw e;
        } catch (RemoteException e) {
            setFailure(statusOf(e));
        } catch (RuntimeException e) {
            this.taskSource.setException(e);
        }
    }

    @Override
    public final void updateListenerState(ChartDataReader reader, boolean flag) {
        Map map = reader.listeners;
        TaskSource source = this.taskSource;
        map.put(source, flag);
        BedtimeLabelFormatter callback = new BedtimeLabelFormatter(reader, source, 17, false);
        TaskImpl task = source.task;
        task.getClass();
        task.listenerQueue.add(new RequestTask(ExecutorHolder.defaultExecutor, callback));
        // Called after the callback is queued, so the callback is not missed when the task has
        // already finished.
        task.flushIfComplete();
    }
}
