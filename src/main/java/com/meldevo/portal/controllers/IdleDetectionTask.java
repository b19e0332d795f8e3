/*
 * A TimerTask whose run checks whether the app is out of the foreground and logs the result;
 * catching every Throwable stops an error from ending the Timer thread.
 */
package com.meldevo.portal.controllers;

import com.meldevo.utils.Log;

import java.util.TimerTask;

class IdleDetectionTask extends TimerTask {

    @Override
    public void run() {

        try {
            boolean isIdleNow = !UIController.isAppForeground();
            Log.debug("IdleDetectionTask: run: DISABLED-- isIdleNow=" + isIdleNow);
        }
        catch (Throwable e)
        {
            Log.logExceptionDetails(e, "IdleDetectionTask: exception");
        }
    }
}
