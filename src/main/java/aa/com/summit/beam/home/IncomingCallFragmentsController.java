/*
 * Fragment switcher for the incoming-call activity that knows a single tag, INCOMING_CALL: it
 * builds that fragment from the given extras and adds it to one stored container.
 */
package aa.com.summit.beam.home;

import aa.com.summit.beam.utils.PreferenceKey;
import com.meldevo.beam.views.IncomingCallFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.meldevo.portal.android.OblafenActivity;

public class IncomingCallFragmentsController extends FragmentSwitcher {

    private int containerId;

    /**
     * attach runs first so the executor and manager exist; containerId must be set before any
     * fragment is attached.
     */
    public void attachToContainer(OblafenActivity activity, int containerId) {
        attach(activity);
        this.containerId = containerId;
    }

    @Override
    protected void attachFragment(FragmentTransaction transaction, Fragment frag, String tag) {

        if (PreferenceKey.INCOMING_CALL.name().equals(tag)) {
            // Only INCOMING_CALL is added to the container; for any other tag the transaction is
            // left empty.
            transaction.add(containerId, frag, tag);
        }
    }

    @Override
    protected Fragment buildFragment(String tag, Bundle extras) {
        if (PreferenceKey.INCOMING_CALL.name().equals(tag)) {
            return IncomingCallFragment.newInstance(extras);
        } else {
            return null;
        }
    }
}
