/*
 * Holds the outcome of a cancelled future: an optional CancellationException, plus two shared
 * causeless instances set up once at class load. Whether those instances are created depends on
 * FutureBase.CANCEL_PREALLOCATED.
 */
package app.future;

import java.util.concurrent.CancellationException;

public final class Cancellation {

    /**
     * Shared cancellation without a cause and without interruption.
     */
    public static Cancellation CAUSELESS_CANCELLED;

    /**
     * Shared cancellation without a cause, with interruption.
     */
    public static Cancellation CAUSELESS_INTERRUPTED;

    static {
        // When CANCEL_PREALLOCATED is set, both shared fields stay null, so code reading them in
        // that mode has to handle null.
        if (FutureBase.CANCEL_PREALLOCATED) {
            CAUSELESS_CANCELLED = null;
            CAUSELESS_INTERRUPTED = null;
        } else {
            CAUSELESS_CANCELLED = new Cancellation(false, null);
            CAUSELESS_INTERRUPTED = new Cancellation(true, null);
        }
    }

    public final CancellationException exception;

    public Cancellation(boolean interrupt, CancellationException t) {
        this.exception = t;
    }
}
