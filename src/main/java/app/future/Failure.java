/*
 * Wraps the Throwable a future failed with, and the constructor rejects null through
 * Objects.requireNonNull, which throws NullPointerException.
 */
package app.future;

import java.util.Objects;

import app.errors.FutureException;

public final class Failure {

    public final Throwable exception;

    static {
        new Failure(
                new FutureException("Failure occurred while trying to finish a future.", 2));
    }

    public Failure(Throwable exception) {
        if (FutureBase.CANCEL_PREALLOCATED) {
        }
        this.exception = Objects.requireNonNull(exception);
    }
}
