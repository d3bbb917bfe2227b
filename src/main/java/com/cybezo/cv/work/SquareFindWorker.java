/*
 * Runs a repeated square search. The loop waits on a shared lock until the callback reports ready
 * and the worker is not paused, allows at most one search per 100 ms, and passes each result's
 * squares and frame to the callback. Subclasses supply findSquares, and setPaused changes the
 * pause flag under the same lock.
 */
package com.cybezo.cv.work;

import com.cybezo.cv.tools.Debug;

public abstract class SquareFindWorker extends Worker {

    private static final String TAG = SquareFindWorker.class.getSimpleName();
    private final SquareFindWorker$CallBack callBack;
    private Debug debug = new Debug(SquareFindWorker.class.getSimpleName());
    private final Object lock;
    private long lastRunTime;
    private boolean paused = false;

    public SquareFindWorker(Object lock, SquareFindWorker$CallBack callBack) {
        this.lock = lock;
        this.callBack = callBack;
        this.lastRunTime = System.currentTimeMillis();
    }

    @Override
    public void work() {
        while (true) {
            synchronized (this.lock) {
                try {
                    // The condition is rechecked when the lock is notified, so code that makes the
                    // callback ready must notify this same lock.
                    while ((!this.callBack.isReady() || this.paused) && !this.isStopped()) {
                        this.lock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            long diffTime = System.currentTimeMillis() - this.lastRunTime;
            // Throttles searches to one per 100 ms: if the previous search started 30 ms ago, the
            // loop sleeps 70 ms.
            if (diffTime < 100L) {
                try {
                    Thread.sleep(100L - diffTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            this.lastRunTime = System.currentTimeMillis();

            try {
                this.checkStopped();
                this.debug.reset();
                this.debug.start("find all squares");
                SquareFindWorker$Result result = this.findSquares();
                this.debug.end("find all squares");
                this.callBack.onSquaresFound(result.squares, result.frame);
            } catch (Exception e) {
                e.printStackTrace();
                // Only a stop exception ends the loop; any other failure is printed and the next
                // round starts.
                if (e instanceof Worker$WorkStoppedException) {
                    return;
                }
            }
        }
    }

    protected abstract SquareFindWorker$Result findSquares();

    public void setPaused(boolean paused) {
        synchronized (this.lock) {
            this.paused = paused;
            // Wakes the waiting loop on resume only; pausing needs no wake-up because the loop
            // checks the flag before each search.
            if (!this.paused) {
                this.lock.notify();
            }

        }
    }
}
