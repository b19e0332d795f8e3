/*
 * Calls a group member when the call button on its row is tapped, reading the ContactEntry at a
 * fixed position from the ReceiverListAdapter's contacts. It dials the entry's title when the
 * entry is inactive and its subtitle when it is active. The call goes to the native dialer when
 * the dialer arguments set either the cannot-make-VoLTE flag or the native emergency flag, and
 * otherwise the in-call screen is queued.
 */
package aa.com.summit.beam.adapter;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.utils.AvatarUtils;
import com.meldevo.beam.utils.ScreenType;
import com.meldevo.beam.views.DialerInCallFragment;

import android.os.Bundle;
import android.view.View;

import com.meldevo.portal.controllers.UIController;

import oblafen.model.ContactEntry;

class GroupContactCallListener implements View.OnClickListener {

    final ReceiverListAdapter adapter;

    private final int position;

    GroupContactCallListener(ReceiverListAdapter adapter, int pos) {
        this.adapter = adapter;
        this.position = pos;
    }

    @Override
    public void onClick(View v) {

        final ContactEntry entry = (ContactEntry) adapter.contacts.get(position);

        if (entry != null) {

            Bundle bundle;

            // Inactive entries hold their number in title, and active entries hold it in subtitle.
            if(entry.active == false) {

                final String number = entry.title;

                bundle = DialerInCallFragment.createArguments(null, null, number, true, false);

                // For inactive entries, as for active ones, either flag falls back to native dialing.
                if (!bundle.getBoolean("EXTRA_CANNOT_MAKE_VOLTE_CALL", false) &&
                        !bundle.getBoolean("DIALER_INCALL_EXTRA_EMERGENCY_NUMBER_NATIVE", false)) {
                    HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALER_INCALL.name(), bundle, true);
                } else {
                    AvatarUtils.dialNatively(UIController.getCurrentActivity(), number);
                }

            } else {
                final String number = entry.subtitle;

                bundle = DialerInCallFragment.createArguments(null, null, number, true, false);

                // Applies the same rule as the inactive branch, with the test written the other
                // way round.
                if (bundle.getBoolean("EXTRA_CANNOT_MAKE_VOLTE_CALL", false) ||
                        bundle.getBoolean("DIALER_INCALL_EXTRA_EMERGENCY_NUMBER_NATIVE", false)) {

                    AvatarUtils.dialNatively(UIController.getCurrentActivity(), number);

                } else {
                    HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALER_INCALL.name(), bundle, true);
                }

            }



        }
    }

}
