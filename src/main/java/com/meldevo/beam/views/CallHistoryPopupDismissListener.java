package com.meldevo.beam.views;

import android.app.Activity;
import android.widget.PopupWindow;

/**
 * When the call history popup closes, removes the dimming overlay on HomeActivity and clears the popup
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
        //remove the dimming, which brings the dial button forward again
        if(activity instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) activity;
            homeActivity.hideSelectiveOverlay();
        }
        // Cleared even for other activities, so the fragment treats the popup as closed.
        owner.popupWindow = null;
    }
}
