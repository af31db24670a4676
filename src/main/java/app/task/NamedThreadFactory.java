/*
 * Creates threads in one of three naming styles, chosen by kind at construction. Kind 0 numbers
 * threads from a counter starting at 1, kind 1 from a counter starting at 0, and kind 2 renames
 * threads made by the platform's default factory to one fixed name.
 */
package app.task;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Named thread factory.
 */
@SuppressWarnings("unused")
public final class NamedThreadFactory implements ThreadFactory {
    public NamedThreadFactory(int kind) {
        this.kind = kind;
        // delegate holds either a counter or a ThreadFactory depending on kind, and newThread
        // casts it back by kind, so both switches must stay in step.
        switch (kind) {
            case 1:
                delegate = new AtomicInteger(0);
                break;
            case 2:
                delegate = Executors.defaultThreadFactory();
                break;
            default:
                delegate = new AtomicInteger(1);
                break;
        }
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (kind) {
            case 0:
                // getAndIncrement gives each thread a distinct number even when threads are
                // created concurrently; the first thread gets 1.
                return new Thread(runnable, "ModernAsyncTask #" + ((AtomicInteger)delegate).getAndIncrement());
            case 1: {
                Thread thread = new Thread(runnable);
                thread.setName("arch_disk_io_" + ((AtomicInteger)delegate).getAndIncrement());
                return thread;
            }
            default: {
                final ThreadFactory delegate = (ThreadFactory)this.delegate;
                Thread thread = delegate.newThread(runnable);
                // Every thread from this branch gets the same name.
                thread.setName("ScionFrontendApi");
                return thread;
            }
        }
    }

    public final int kind;
    public final Object delegate;
}
