/*
 * A Runnable that reports a removed video stream for one call to the telephony service when run,
 * choosing the second argument from the mode it was built with.
 */
package com.meldevo.android.verizon.ims.api.listener;

import android.util.Log;

import com.meldevo.android.verizon.ims.api.service.TelephonyServiceVerizon;

/**
 * Class to allow delay of onVideoRemoved
 */
class DelayedChangeRequestTask implements Runnable {

    private TelephonyServiceVerizon telephonyService;
    private int mode;
    private String callId;

    public DelayedChangeRequestTask(TelephonyServiceVerizon telephonyService, int mode, String callId) {
        this.mode = mode;
        this.callId = callId;
        this.telephonyService = telephonyService;
    }

    @Override
    public void run() {
        Log.d("SipMediaCallListener", ": DelayedChangeRequestTask: mode=" + mode);
        // Mode 0 passes 2 to fireMMtelSessionOnVideoRemoved, and any other mode, such as 1, passes
        // 3.
        if (mode == 0) {
            telephonyService.fireMMtelSessionOnVideoRemoved(callId, 2);
        } else {
            telephonyService.fireMMtelSessionOnVideoRemoved(callId, 3);
        }
    }
}
