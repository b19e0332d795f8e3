package com.pelvatix.messaging.vzmsgs.common;

import com.shared.util.log.core.Logger;

/**
 * A worker thread that runs execute() each time it is started or resumed, and waits in between
 * until resumed again or shut down.
 */
public abstract class AbstractAsyncThread implements Runnable {
    private final String name;
    private Thread thread;
    private boolean resumed;
    protected volatile boolean cancelled;

    protected AbstractAsyncThread(String name) {
        this.name = name;
    }

    /** The work; it should return when it has nothing left or isCancelled(). */
    protected abstract void execute();

    /** Releases what the work holds, once shut down. */
    protected abstract void destory();

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Starts the thread, or wakes it to run execute() again.
     */
    public synchronized void startOrResume() {
        // After shutdown this never starts or wakes the thread again, and the thread is only ever
        // created once.
        if (cancelled) {
            return;
        }
        // Set before starting or waking, so a resume that arrives while execute() runs is not
        // lost. Several resumes during one run lead to just one more run.
        resumed = true;
        if (thread == null) {
            thread = new Thread(this, name);
            thread.start();
        } else {
            notifyAll();
        }
    }

    public synchronized void shutdown() {
        cancelled = true;
        notifyAll();
    }

    public void run() {
        try {
            while (!cancelled) {
                synchronized (this) {
                    // The loop guards against spurious wakeups.
                    while (!resumed && !cancelled) {
                        wait();
                    }
                    // Cleared before execute(), so only resumes that arrive after this point cause
                    // another run.
                    resumed = false;
                }
                if (!cancelled) {
                    execute();
                }
            }
        } catch (InterruptedException e) {
            Logger.debug(getClass(), name + " interrupted");
        } finally {
            // Runs on the worker thread however the loop ends: by cancel, by interrupt, or by an
            // exception from execute(). shutdown() does not interrupt execute(); execute() has to
            // check isCancelled() itself.
            destory();
        }
    }
}
