package com.cybezo.cv.work;

/**
 * Work done on a thread of its own until it ends or is stopped.
 */
public abstract class Worker implements Runnable {
    private volatile boolean stopped;
    private Thread thread;

    public abstract void work();

    @Override
    public void run() {
        work();
    }

    public void start() {
        stopped = false;
        thread = new Thread(this, getClass().getSimpleName());
        thread.start();
    }

    /** Asks the work to end; a waiting worker is woken. */
    public void stop() {
        stopped = true;
        if (thread != null) {
            thread.interrupt();
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    protected void checkStopped() throws Worker$WorkStoppedException {
        if (stopped) {
            throw new Worker$WorkStoppedException();
        }
    }
}
