/*
 * Exposes a TagFuture as a ListenableFuture while holding its Completer only weakly. Listeners,
 * waits, done checks and the string form all go straight to the inner future. Cancelling also
 * detaches the Completer and resolves its fallback with null. Once detached, the Completer's
 * finalizer finds no owner and leaves the already cancelled future alone.
 */
package app.future;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.concurrent.ListenableFuture;

public final class CompleterFuture implements ListenableFuture<Object> {
    /**
     * The weak reference lets the Completer be collected once nothing else holds it, which is what
     * allows its finalizer to fail a future that would otherwise stay pending.
     */
    public final WeakReference<Completer> ref;
    public final TagFuture future = new TagFuture(this);

    public CompleterFuture(Completer r) {
        ref = new WeakReference<Completer>(r);
    }

    @Override
    public final void addListener(Runnable listener, Executor executor) {
        future.addListener(listener, executor);
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        final Completer completer;
        // Reading the reference into a local before cancelling keeps the Completer reachable until
        // the cleanup below is done.
        completer = (Completer) ref.get();
        final boolean cancelled = future.cancel(mayInterruptIfRunning);
        // Cleanup runs only when this call did the cancelling, so it is skipped if the future had
        // already finished or if the Completer was already collected.
        if (cancelled && completer != null) {
            completer.tag = null;
            completer.owner = null;
            completer.fallback.setResult(null);
        }
        return cancelled;
    }

    @Override
    public final Object get() throws InterruptedException {
        return future.get();
    }

    @Override
    public final Object get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        return future.get(timeout, unit);
    }

    @Override
    public final boolean isCancelled() {
        // A future counts as cancelled when its stored value is a Cancellation; this reads the
        // inner value directly instead of calling the inner future's isCancelled.
        return future.value instanceof Cancellation;
    }

    @Override
    public final boolean isDone() {
        return future.isDone();
    }

    @Override
    public final String toString() {
        return future.toString();
    }
}
