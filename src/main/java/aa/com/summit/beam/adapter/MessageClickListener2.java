package aa.com.summit.beam.adapter;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.utils.AvatarUtils;
import aa.com.summit.beam.utils.DeviceType;
import com.meldevo.beam.utils.ScreenType;

import android.os.Handler;
import android.view.View;

import oblafen.contacts.model.PhoneContact;

/**
 * Opens a message thread with the phone field's number. Screens on the way are hidden first, one
 * after another, with each step given 400 ms before the next.
 */
class MessageClickListener2 implements View.OnClickListener {
    final ContactCardAdapter owner;
    final PhoneContact phoneField;

    MessageClickListener2(ContactCardAdapter adapter, PhoneContact field) {
        owner = adapter;
        phoneField = field;
    }

    @Override
    public void onClick(View v) {
        HomeFragmentsViewsController navigationManager = HomeFragmentsViewsController.getInstance();
        Handler handler = new Handler();

        int delay = 0;

        // On non-phone devices the contact card is hidden first, so later steps start at 400 ms.
        // Hiding the contact main screen adds another 400 ms. For example, a tablet with both
        // contact main and messages on the stack hides them at 400 and 800 ms and opens the new
        // thread at 1200 ms.
        if (AvatarUtils.getDeviceType(owner.context) != DeviceType.PHONE) {
            // Hide the contact popup card, if it is visible.
            navigationManager.hideFragment(ScreenType.CONTACT_CARD.name(), true);
            delay += 400;

            // Schedule hiding the contact main screen, if it is on the stack.
            if (navigationManager.getFragmentStack().hasFragment(ScreenType.CONTACT_MAIN.name())) {
                handler.postDelayed(new ContactMainRunnable(this, navigationManager), 400);
                delay += 400;
            }
        }

        // Schedule hiding any existing messages fragment
        if (navigationManager.getFragmentStack().hasFragment(ScreenType.MESSAGE.name())) {
            handler.postDelayed(new MessageRunnable(this, navigationManager), delay);
            delay += 400;
        }

        // Schedule opening a new message window with the selected recipient
        handler.postDelayed(new MessageDialogRunnable(this, navigationManager), delay);
    }
}
