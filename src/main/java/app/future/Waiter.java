package app.future;

/**
 * An internal queue-like structure that holds the waiting threads.
 */
public final class Waiter {
    /**
     * SENTINEL uses the no-thread constructor so building it never touches ATOMIC_HELPER or binds
     * a thread.
     */
    public static final Waiter SENTINEL = new Waiter(0);

    public volatile Thread thread;
    public volatile Waiter next;

    /**
     * Binds the constructing thread as the one to wake.
     */
    public Waiter() {
        FutureBase.ATOMIC_HELPER.setThread(this, Thread.currentThread());
    }

    // Creates a waiter without a bound thread.
    public Waiter(int unused) {}
}
