package com.meldevo.oblafen.chat;

/**
 * A unit of work handed to the TaskScheduler; subclasses put the work in doTask.
 */
abstract class SimpleTask implements Runnable {

    /**
     * Runs on whichever thread calls run; exceptions are not caught here.
     */
    protected abstract void doTask();

    @Override
    public void run() {
        doTask();
    }
}
