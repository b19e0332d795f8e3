package com.meldevo.android.calendar;

import com.meldevo.utils.Log;

import java.util.TimerTask;

/**
 * Re-evaluates the calendar state when the next event boundary is reached.
 * 
 */
class NextEventTask extends TimerTask {
    final ContextEventRegistry helper;

    NextEventTask(ContextEventRegistry helper) {
        this.helper = helper;
    }

    /**
     * Runs on the Timer's own thread and re-checks state through onChange, as a provider change
     * would.
     */
    @Override
    public void run() {
        Log.log("CalendarHelperReceiver: onReceive: updateNextEvent: ");
        helper.onChange(true);
    }
}
