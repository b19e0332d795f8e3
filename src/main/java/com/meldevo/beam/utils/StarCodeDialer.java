package com.meldevo.beam.utils;

import aa.com.summit.beam.home.HomeFragmentsViewsController;
import aa.com.summit.beam.utils.ServiceNumbers;

import android.app.Activity;
import android.os.Bundle;

import com.meldevo.beam.views.DialerInCallFragment;
import com.meldevo.utils.Log;

/**
 * Dials network feature codes through the in-call screen.
 */
public class StarCodeDialer {

    public static String getVoicemailCode() {
        // Voicemail is dialed as a service number, not through StarCodeType.
        return ServiceNumbers.getVoiceMailNumber();
    }

    /**
     * Opens the in-call screen dialing the code. Returns false when there is no activity to show
     * it in.
     */
    public static boolean makeStarCodeCall(Activity activity, StarCodeType type) {
        Log.log("StarCodeDialer: makeStarCodeCall: type=", type);
        if (activity == null) {
            return false;
        }
        // No contact or call log entry: the code becomes a bare number, and createSession makes
        // the in-call screen place the call.
        Bundle arguments = DialerInCallFragment.createArguments(null, null, type.getCode(), true, false);
        HomeFragmentsViewsController.getInstance().queueFragment(ScreenType.DIALER_INCALL.name(), arguments, true);
        return true;
    }
}
