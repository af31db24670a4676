package task;

/** Pending work that can be cancelled. */
public interface Cancellable {
    void cancel();
}
