/*
 * Hides an existing MESSAGE fragment. MessageClickListener2 posts it only when one is on the
 * stack, 400 ms before the new message screen is queued.
 */
package aa.com.summit.beam.adapter;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import com.meldevo.beam.utils.ScreenType;

class MessageRunnable implements Runnable {
    final MessageClickListener2 owner;
    final HomeFragmentsViewsController navigationManager;

    MessageRunnable(MessageClickListener2 listener, HomeFragmentsViewsController manager) {
        owner = listener;
        navigationManager = manager;
    }

    @Override
    public void run() {
        navigationManager.hideFragment(ScreenType.MESSAGE.name(), true);
    }
}
