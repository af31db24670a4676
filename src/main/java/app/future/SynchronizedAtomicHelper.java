/*
 * Implements the AtomicHelper operations with monitor locks instead of hardware compare-and-set.
 * The waiters, listeners and value swaps each lock the future they update, and the two Waiter
 * setters are plain writes to its volatile fields.
 */
package app.future;

import app.atomic.AtomicHelper;

public final class SynchronizedAtomicHelper extends AtomicHelper {
    @Override
    public final void setNext(Waiter waiter, Waiter newValue) {
        waiter.next = newValue;
    }

    @Override
    public final void setThread(Waiter waiter, Thread newValue) {
        waiter.thread = newValue;
    }

    @Override
    public final boolean casWaiters(FutureBase future, Waiter expect, Waiter update) {
        // Locking on the future makes the three swaps on one future exclusive with one another.
        // The test is reference equality, so an equal but distinct object counts as a mismatch.
        synchronized (future) {
            if (future.waiters == expect) {
                future.waiters = update;
                return true;
            }
            return false;
        }
    }

    @Override
    public final boolean casListeners(FutureBase future, Listener expect, Listener update) {
        synchronized (future) {
            if (future.listeners == expect) {
                future.listeners = update;
                return true;
            }
            return false;
        }
    }

    @Override
    public final boolean casValue(FutureBase future, Object expect, Object update) {
        synchronized (future) {
            if (future.value == expect) {
                future.value = update;
                return true;
            }
            return false;
        }
    }
}
