package com.meldevo.beam.observers;

import aa.com.summit.beam.controllers.AvatarLoader;
import aa.com.summit.beam.listeners.EndlessCallHistoryScrollListener;

import android.app.Activity;
import android.database.ContentObserver;
import android.os.Handler;

import com.meldevo.utils.Log;

/**
 * Observer for call history updates. Reload call histories on each update.
 */
public class CallHistoryContentObserver extends ContentObserver {

    /**
     * History manager is taking care of call history
     */
    private final AvatarLoader historyManager = AvatarLoader.getInstance();

    /**
     * Activity is required to fill call history list
     */
    private final Activity activity;

    /**
     * Provides the current history page
     */
    private final EndlessCallHistoryScrollListener historyProvider;

    public CallHistoryContentObserver(Activity context, Handler handler, EndlessCallHistoryScrollListener provider) {
        super(handler);
        // The activity is held for as long as this observer lives, so it should be unregistered
        // with the activity.
        this.activity = context;
        this.historyProvider = provider;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Log.log("CallHistoryContentObserver: onChange");
        try {
            // Reloads with the current search text, filter and page, so an update keeps the list
            // the user is looking at instead of resetting it.
            historyManager.fillCallHistoryList(
                    activity,
                    historyManager.getSearchText(),
                    historyManager.getFilter(),
                    historyProvider.getPage(),
                    false);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
