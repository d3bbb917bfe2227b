/*
 * Stand-in for the taskpoll library's BaseProcessable: one background task. process runs on a
 * TaskExecuter thread; its result goes to onSuccess, or what it throws to onFailure, both posted
 * on the main thread (the main Looper). cancel interrupts a running process; a task cancelled
 * before it starts does not run.
 */
package taskpoll.execute.process;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseProcessable<T> implements Runnable {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int taskId = NEXT_ID.getAndIncrement();
    private ProcessParam param = new ProcessParam();
    private volatile boolean canceled;
    private volatile Thread worker;

    public BaseProcessable<T> withParam(ProcessParam param) {
        this.param = param;
        return this;
    }

    public int getTaskId() {
        return taskId;
    }

    protected abstract T process(ProcessParam param) throws Exception;

    protected void onSuccess(ProcessParam param, T result) {
    }

    protected void onFailure(Exception e) {
    }

    public void cancel() {
        canceled = true;
        Thread t = worker;
        if (t != null) {
            t.interrupt();
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Runs process on the calling thread and posts the outcome to the main thread.
     */
    @Override
    public final void run() {
        if (canceled) {
            return;
        }
        final ProcessParam p = param;
        T result = null;
        Exception error = null;
        worker = Thread.currentThread();
        try {
            result = process(p);
        } catch (Exception e) {
            error = e;
        } finally {
            worker = null;
            Thread.interrupted();
        }
        final T r = result;
        final Exception err = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (err != null) {
                    onFailure(err);
                    return;
                }
                try {
                    onSuccess(p, r);
                } catch (RuntimeException e) {
                    onFailure(e);
                }
            }
        });
    }
}
