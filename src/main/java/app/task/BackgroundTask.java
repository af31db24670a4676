/*
 * Pairs one CursorLoader with a WorkerCallable wrapped in a TaskFuture, so the loader can submit
 * the future to a thread pool and flag the task as cancelled. When the future finishes, its result
 * comes back through postResult, which sends it as a message to a handler on the main looper. The
 * pool and the handler are static and shared by every task. status starts at 1, and
 * CursorLoader.executeLoad moves it to 2 before it submits the future.
 */
package app.task;

import app.handlers.MainThreadHandler;
import app.work.WorkerCallable;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Utility class that executes a task.
 */
@SuppressWarnings("unused")
public final class BackgroundTask implements Runnable {
    public BackgroundTask(CursorLoader manager) {
        loader = manager;

        status = 1;

        mCancelled = new AtomicBoolean();
        mTaskInvoked = new AtomicBoolean();

        worker = new WorkerCallable(this, 3);

        // The worker is built first because the future wraps it. The future keeps this task so
        // that its done() can read mTaskInvoked and call postResult.
        future = new TaskFuture(this, worker);
        latch = new CountDownLatch(1);
    }

    /**
     * Runs the loader's pending task.
     */
    @Override
    public final void run() {
        loader.executeLoad();
    }

    public final void postResult(Object result) {
        Handler handler;
        // A class-wide lock means concurrent first calls from worker threads create only one
        // handler. The reference is copied under the lock and used after it.
        synchronized (BackgroundTask.class) {
            // The main-thread handler is created on first use.
            if (mainHandler == null) {
                mainHandler = new MainThreadHandler(Looper.getMainLooper(), 4, false);
            }
            handler = mainHandler;
        }
        handler.obtainMessage(1, new TaskResult(this, result))
                .sendToTarget();
    }

    /**
     * Current status of the task: 1 while pending, 2 once running.
     */
    public volatile int status;

    public static MainThreadHandler mainHandler;
    public final CursorLoader loader;

    public final AtomicBoolean mCancelled;
    public final AtomicBoolean mTaskInvoked;

    public final WorkerCallable worker;
    public final TaskFuture future;
    public final CountDownLatch latch;

    /**
     * Thread pool that runs the loaders' tasks.
     */
    public static final ThreadPoolExecutor THREAD_POOL_EXECUTOR;

    /**
     * Default executor.
     */
    public static volatile ThreadPoolExecutor sDefaultExecutor;

    static {
        NamedThreadFactory sThreadFactory = new NamedThreadFactory(0);

        LinkedBlockingQueue<Runnable> sPoolWorkQueue =
                new LinkedBlockingQueue<Runnable>(10);
        // With 5 core threads and a queue of 10, a 16th concurrent task makes the pool start a
        // sixth thread. Once there are 128 threads and the queue is full, execute rejects the
        // task.
        THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

        sDefaultExecutor = THREAD_POOL_EXECUTOR;
    }
}
