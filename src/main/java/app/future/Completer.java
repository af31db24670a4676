package app.future;

import app.errors.FutureException;

public final class Completer {
    /**
     * Tag attached to the completer, shown in the future's pending description and in the
     * failure raised when the completer is garbage collected.
     */
    public Object tag;

    public CompleterFuture owner;
    public FutureFallback fallback;
    public boolean cancelOnGc;

    /**
     * If the completer is collected while still owning an unfinished future, the future fails, so
     * its waiters do not block forever.
     */
    @Override
    public final void finalize() {
        final CompleterFuture currentOwner;
        currentOwner = owner;
        // cancel() clears owner, so a cancelled completer skips this.
        if (currentOwner != null) {
            final FutureBase future = (FutureBase) currentOwner.future;
            if (!future.isDone()) {
                future.setException(new FutureException("The completer object was garbage collected - this future would otherwise never complete. The tag was: " + tag, 3));
            }
        }
        // The fallback receives a null result unless cancelOnGc is set.
        if (!cancelOnGc) {
            if (fallback != null) {
                fallback.setResult(null);
            }
        }
    }
}
