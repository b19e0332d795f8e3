/*
 * Opens a one-to-one message screen for the tapped phone field as the last step that
 * MessageClickListener2 queues. It reads the contact card from the listener's adapter when it
 * runs, so it uses whatever contactModel holds at that moment, along with the field's normalized
 * and unformatted numbers.
 */
package aa.com.summit.beam.adapter;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.MessageFragment;

import android.os.Bundle;

class MessageDialogRunnable implements Runnable {
    final MessageClickListener2 owner;
    final HomeFragmentsViewsController navigationManager;

    MessageDialogRunnable(MessageClickListener2 listener, HomeFragmentsViewsController manager) {
        owner = listener;
        navigationManager = manager;
    }

    @Override
    public void run() {
        Bundle bundle = MessageFragment.createOneToOneBundleFromContactCard(owner.owner.contactModel, null, owner.phoneField.normalizedNumber, owner.phoneField.unformattedNumber);
        navigationManager.queueFragment(ScreenType.MESSAGE.name(), bundle, true);
    }
}
