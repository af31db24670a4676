/*
 * Implements the AtomicHelper operations with AtomicReferenceFieldUpdater instances supplied by
 * the caller, typed for a Waiter's thread and link and for a FutureBase's waiters, listeners and
 * value. The two Waiter setters use lazySet. The three FutureBase swaps use compareAndSet inside a
 * retry loop that gives up only after the field is seen holding something else.
 */
package app.future;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import app.atomic.AtomicHelper;

/**
 * Atomic helper backed by field updaters.
 */
public final class UpdaterAtomicHelper extends AtomicHelper {
    public final AtomicReferenceFieldUpdater<Waiter, Thread> threadUpdater;
    public final AtomicReferenceFieldUpdater<Waiter, Waiter> nextUpdater;
    public final AtomicReferenceFieldUpdater<FutureBase, Waiter> waitersUpdater;
    public final AtomicReferenceFieldUpdater<FutureBase, Listener> listenersUpdater;
    public final AtomicReferenceFieldUpdater<FutureBase, Object> valueUpdater;

    /**
     * The updaters are stored as given without checks, so a null updater only fails, with a
     * NullPointerException, when an operation first uses it.
     */
    public UpdaterAtomicHelper(
            AtomicReferenceFieldUpdater<Waiter, Thread> threadUpdater,
            AtomicReferenceFieldUpdater<Waiter, Waiter> nextUpdater,
            AtomicReferenceFieldUpdater<FutureBase, Waiter> waitersUpdater,
            AtomicReferenceFieldUpdater<FutureBase, Listener> listenersUpdater,
            AtomicReferenceFieldUpdater<FutureBase, Object> valueUpdater) {
        this.threadUpdater = threadUpdater;
        this.nextUpdater = nextUpdater;
        this.waitersUpdater = waitersUpdater;
        this.listenersUpdater = listenersUpdater;
        this.valueUpdater = valueUpdater;
    }

    @Override
    public final void setNext(Waiter waiter, Waiter newValue) {
        // lazySet is an ordered write without a full fence: it is not reordered with earlier
        // writes, and other threads see it eventually rather than at once.
        nextUpdater.lazySet(waiter, newValue);
    }

    @Override
    public final void setThread(Waiter waiter, Thread newValue) {
        threadUpdater.lazySet(waiter, newValue);
    }

    // Each CAS retries while the field still holds the expected value.
    @Override
    public final boolean casWaiters(FutureBase future, Waiter expect, Waiter update) {
        // False is returned only after a read shows a value other than expect, so a caller can
        // treat false as a lost race. If the field is read back as expect, by reference, the swap
        // is tried again.
        do {
            if (waitersUpdater.compareAndSet(future, expect, update)) {
                return true;
            }
        } while (waitersUpdater.get(future) == expect);
        return false;
    }

    @Override
    public final boolean casListeners(FutureBase future, Listener expect, Listener update) {
        do {
            if (listenersUpdater.compareAndSet(future, expect, update)) {
                return true;
            }
        } while (listenersUpdater.get(future) == expect);
        return false;
    }

    @Override
    public final boolean casValue(FutureBase future, Object expect, Object update) {
        do {
            if (valueUpdater.compareAndSet(future, expect, update)) {
                return true;
            }
        } while (valueUpdater.get(future) == expect);
        return false;
    }
}
