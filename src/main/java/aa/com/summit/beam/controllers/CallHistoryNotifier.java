/*
 * Delayed task that pushes finished call-history loading from an AvatarLoader to the screen. It
 * shows the empty view when the loader's entry list is empty and hides it otherwise, but only
 * while the referenced activity is a HomeActivity on the call-history tab. It then either notifies
 * the list host or consumes a pending-refresh flag. When asked, it posts a scroll-to-top runnable,
 * and at the end it clears the loading state.
 */
package aa.com.summit.beam.controllers;

import com.meldevo.beam.views.HomeActivity;

import android.view.View;

import com.meldevo.utils.DelayedTask;
import com.meldevo.utils.Log;

class CallHistoryNotifier extends DelayedTask {
    final AvatarLoader controller;
    final boolean refreshOnFinish;

    CallHistoryNotifier(AvatarLoader controller, boolean refreshOnFinish) {
        this.controller = controller;
        this.refreshOnFinish = refreshOnFinish;
    }

    @Override
    public void doRun() {
        try {
            if (controller.entries.size() > 0) {
                if (controller.activityRef.get() != null && controller.activityRef.get() instanceof HomeActivity && ((HomeActivity) controller.activityRef.get()).getCurrentTab() == HomeTab.TAB_CALL_HISTORY) {
                    ((HomeActivity) controller.activityRef.get()).setEmptyViewVisibility(View.GONE);
                }
            } else {
                if (controller.activityRef.get() != null && controller.activityRef.get() instanceof HomeActivity && ((HomeActivity) controller.activityRef.get()).getCurrentTab() == HomeTab.TAB_CALL_HISTORY) {
                    ((HomeActivity) controller.activityRef.get()).setEmptyViewVisibility(View.VISIBLE);
                }
            }
            // Only one of the two happens per run: a pending refresh is consumed by resetting the
            // flag instead of calling notifyDataSetChanged on the host.
            if (!controller.viewRef.get().isRefreshPending()) {
                controller.hostRef.get().notifyDataSetChanged();
            } else {
                controller.viewRef.get().setRefreshPending(false);
            }
            if (refreshOnFinish) {
                // The scroll runs as a separate message on the loader's handler, so it happens
                // after this notification has been handled.
                controller.handler.post(new ScrollToTopRunnable3(this));
            }
            // Inside the try, so if an earlier step throws (for example a cleared weak reference),
            // the loading flag stays as it was and only the log and stack trace are written.
            controller.setLoading(false);
        } catch (Exception ex) {
            Log.log("CallHistoryController: notifyListChanged: Exception during notify view");
            ex.printStackTrace();
        }
    }
}
