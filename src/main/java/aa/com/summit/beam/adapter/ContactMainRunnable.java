/*
 * A delayed task that hides the CONTACT_MAIN fragment through the navigation controller. On
 * non-phone devices, MessageClickListener2 posts it 400 ms after a message click when that screen
 * is on the stack.
 */
package aa.com.summit.beam.adapter;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import com.meldevo.beam.utils.ScreenType;

import com.meldevo.utils.DelayedTask;

class ContactMainRunnable extends DelayedTask {
    final MessageClickListener2 owner;
    final HomeFragmentsViewsController navigationManager;

    ContactMainRunnable(MessageClickListener2 listener, HomeFragmentsViewsController manager) {
        owner = listener;
        navigationManager = manager;
    }

    @Override
    public void doRun() {
        navigationManager.hideFragment(ScreenType.CONTACT_MAIN.name(), true);
    }
}
