/*
 * A ContentObserver that debounces change notifications into one badge refresh, run by
 * BadgeRefreshTask through the shared BadgeController.
 */
package com.meldevo.beam.observers;

import aa.com.summit.beam.controllers.BadgeController;

import android.database.ContentObserver;
import android.os.Handler;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

/**
 * Refreshes the badge counters a short delay after the observed content changes.
 */
public class BadgeContentObserver extends ContentObserver {

    /**
     * Controller whose badges are refreshed
     */
    final BadgeController contactsManager = BadgeController.getInstance();

    /**
     * The handler passed to the constructor only dispatches onChange. The refresh is posted on
     * this handler, which is bound to the looper of the thread that constructs the observer.
     */
    private Handler handler = new Handler();
    private DelayedTask refreshTask = new BadgeRefreshTask(this);

    public BadgeContentObserver(Handler handler) {
        super(handler);
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Log.log("BadgeContentObserver: onChange");
        try {
            // Cancelling before reposting makes this a debounce. For example, changes at 0 s and 2
            // s give a single refresh at 5 s.
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, 3000);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
