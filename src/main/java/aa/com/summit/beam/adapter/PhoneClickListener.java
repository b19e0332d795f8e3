/*
 * Handles a tap on a phone row's call button by building dialer arguments from the field. When
 * either of two flags in the returned bundle is true, the unformatted number goes to the native
 * dialer and no screens change. Otherwise the contact card and contact main screens are hidden,
 * any current in-call dialer is closed, and a new DIALER_INCALL screen is queued with the bundle.
 */
package aa.com.summit.beam.adapter;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.DialerInCallFragment;

import android.os.Bundle;
import android.view.View;

import com.meldevo.portal.controllers.UIController;
import com.meldevo.portal.controllers.VoiceCallHandler;

import oblafen.contacts.model.PhoneContact;

class PhoneClickListener implements View.OnClickListener {
    final ContactCardAdapter owner;
    final PhoneContact phoneField;

    PhoneClickListener(ContactCardAdapter adapter, PhoneContact field) {
        owner = adapter;
        phoneField = field;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = DialerInCallFragment.createArguments(phoneField, null, null, true, false);

        if (bundle.getBoolean("EXTRA_CANNOT_MAKE_VOLTE_CALL", false) || bundle.getBoolean("DIALER_INCALL_EXTRA_EMERGENCY_NUMBER_NATIVE", false)) {
            AvatarUtils.dialNatively(UIController.getCurrentActivity(), phoneField.unformattedNumber);
        } else {
            HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.CONTACT_CARD.name(), false);
            HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.CONTACT_MAIN.name(), false);

            // The existing in-call dialer is hidden only while a call is active, before the new
            // one is queued.
            if (VoiceCallHandler.getInstance().isInCall()) {
                HomeFragmentsViewsController.getInstance().hideFragment(ScreenType.DIALER_INCALL.name(), false);
            }

            HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALER_INCALL.name(), bundle, true);
        }
    }
}
