/*
 * Tracks video call attempts for one VideoCallRunnable by following telephony state changes. The
 * first INCALL state (1) marks dialling, a second INCALL while dialling counts a success and
 * records the time to establish, and IDLE (0) while dialling counts a failure. Either outcome
 * updates VideoCallResults and calls notify on the runnable so a thread waiting on it can move on.
 * Events are ignored unless the runnable is TestCase's current test, and the other callbacks do
 * nothing.
 */
package com.meldevo.oblafen.test.probelistenner;

import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.oblafen.test.proberesult.VideoCallResults;
import com.meldevo.oblafen.test.proberunnable.TestCase;
import com.meldevo.oblafen.test.proberunnable.VideoCallRunnable;
import com.meldevo.utils.Log;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import oblafen.telephony.DialogInfo;
import oblafen.telephony.TelephonyServiceListener;

public class VideoTelephonyListener implements TelephonyServiceListener {

    private Timestamp endTimestamp;

    private final VideoCallRunnable test;
    /**
     * True from the first INCALL until the outcome, and cleared by the second INCALL or by any
     * IDLE.
     */
    private boolean calling;

    public VideoTelephonyListener(VideoCallRunnable test) {
        Log.log("VideoTelephonyListener: Constructor: testUUID: " + test.getTestUUID());
        this.test = test;
        calling = false;
    }

    @Override
    public void onCallDiverted(String s, String s1, String s2) {

    }

    @Override
    public void onRemoteCallStateChanged() {

    }

    @Override
    public void onCallReplaced() {

    }

    @Override
    public void onTelephonyStateChanged(int newState) {
        if (TestCase.getInstance().getCurrentTestRunning() == this.test) {
            Log.log("VideoTelephonyListener: onTelephonyStateChanged: newState: " + newState + " testUUID: " + test.getTestUUID());
            // Results are looked up by UUID before the state is checked, and the cast expects
            // VideoCallResults.
            VideoCallResults results = (VideoCallResults) Results.getInstance().getTestResultsByUUID(test.getTestUUID());
            Date date;

            if (newState == 0) {//IDLE
                Log.log("VideoTelephonyListener: onTelephonyStateChanged: IDLE: testUUID: " + test.getTestUUID());
                if (calling) {//if call did not succeed and was trying to call, this is a failed call
                    Log.log("VideoTelephonyListener: onTelephonyStateChanged: failed call");
                    results.setCountFailed(results.getCountFailed() + 1);
                    results.setSuccessRate();

                    synchronized (test) {//notify test to go to nextTest
                        test.notify();
                        Log.log("VideoTelephonyListener: onTelephonyStateChanged: failed call: notifyWait");
                    }
                }
                // Clearing here also covers IDLE with no dial in progress, which changes no counts
                // and sends no notify.
                calling = false;
            } else if (newState == 1) {//INCALL
                if (calling) {//normal operation of test call, the call succeeds then hangs up
                    Log.log("VideoTelephonyListener: onTelephonyStateChanged: INCALL: testUUID: " + test.getTestUUID());
                    results.setCountSuccess(results.getCountSuccess() + 1);//increase count success rate
                    results.setSuccessRate();
                    date = Calendar.getInstance().getTime();
                    endTimestamp = new Timestamp(date.getTime());//set time stamp for finished call dailing
                    // The start time comes from getStartSyncTime, which must be set by now or this
                    // throws NullPointerException. A zero average means no sample yet; otherwise
                    // the new span is averaged with the old value, so 500 ms then 300 ms gives
                    // 400.
                    if (results.getAverageTimeToEstablish() == 0.0) {//first time
                        results.setAverageTimeToEstablish(endTimestamp.getTime() - results.getStartSyncTime().getTime());
                    } else {//calculate average
                        results.setAverageTimeToEstablish(((endTimestamp.getTime() - results.getStartSyncTime().getTime()) + results.getAverageTimeToEstablish()) / 2.0d);
                    }
                    // Reset before notifying, so the next attempt's first INCALL counts as
                    // dialling again rather than as a second success.
                    calling = false;
                    synchronized (test) {//notify test to go to nextTest
                        test.notify();
                        Log.log("VideoTelephonyListener: onTelephonyStateChanged: notifyWait");
                    }
                } else {
                    calling = true;//first time entering this state meaning the call is trying to be dialed
                }
            } else if (newState == 2) {//RINGING
                Log.log("VideoTelephonyListener: onTelephonyStateChanged: RINGING: testUUID: " + test.getTestUUID());
            }
        }
    }

    @Override
    public void onConfCallEvent(String s, int i, String s1, String s2) {

    }

    @Override
    public void onRttReceivedEvent(String s, String s1) {

    }

    @Override
    public void onDialStringResult(boolean b, String s) {

    }

    @Override
    public void onDialogSubscribeEvent(DialogInfo[] dialogInfos) {

    }
}
