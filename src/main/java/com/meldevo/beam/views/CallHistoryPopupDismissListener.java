package com.meldevo.beam.views;

import android.app.Activity;
import android.widget.PopupWindow;

/**
 * When the call history popup closes, shows the keypad again on HomeActivity and clears the popup
 * reference.
 */
class CallHistoryPopupDismissListener implements PopupWindow.OnDismissListener{
    final CallHistoryFragment owner;
    final Activity activity;

    CallHistoryPopupDismissListener(CallHistoryFragment owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        //show the keypad again
        if(activity instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) activity;
            homeActivity.showKeypad();
        }
        // Cleared even for other activities, so the fragment treats the popup as closed.
        owner.popupWindow = null;
    }
}
