/*
 * Handles a tap on a phone row's video button. It builds a video session bundle from the field,
 * hides the contact card and contact main screens, and then queues the VIDEO_INCALL screen with
 * that bundle. Unlike the call listener, it has no native fallback and no check for an active
 * call.
 */
package aa.com.summit.beam.adapter;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.VideoCallFragment;

import android.os.Bundle;
import android.view.View;

import oblafen.contacts.model.PhoneContact;

class VideoClickListener implements View.OnClickListener {
    final ContactCardAdapter owner;
    final PhoneContact phoneField;

    VideoClickListener(ContactCardAdapter adapter, PhoneContact field) {
        owner = adapter;
        phoneField = field;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = VideoCallFragment.createSessionBundle(phoneField, null, null);

        HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.CONTACT_CARD.name(), false);
        HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.CONTACT_MAIN.name(), false);

        HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.VIDEO_INCALL.name(), bundle, true);
    }
}
