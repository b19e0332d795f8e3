package com.meldevo.oblafen.test.probelistenner;

import com.meldevo.oblafen.test.proberesult.CallResults;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.oblafen.test.proberunnable.CallRunnable;
import com.meldevo.oblafen.test.proberunnable.TestCase;
import com.meldevo.utils.Log;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import oblafen.telephony.DialogInfo;
import oblafen.telephony.TelephonyServiceListener;

/*Telephony listener checking for INCALL and IDLE states*/
public class TelephonyListener implements TelephonyServiceListener {

    private Timestamp endTimestamp;

    private final CallRunnable test;
    /**
     * True between the first INCALL event and the outcome; it tells a dial in progress from a
     * settled call.
     */
    private boolean calling;

    public TelephonyListener(CallRunnable test) {//takes in the call test runnable
        Log.log("TelephonyListener: Constructor: testUUID: " + test.getTestUUID());
        this.test = test;
        calling = false;
    }

    @Override
    public void onCallDiverted(String callId, String status, String callingNumber) {
    }

    @Override
    public void onRemoteCallStateChanged() {
    }

    @Override
    public void onCallReplaced() {
    }

    @Override
    public void onTelephonyStateChanged(int newState) {//call started, increase count success for INCALL, set all averages for success and average to establish, notify test runnable to continue to nextTest
        // Events are ignored unless this listener's test is the one currently running.
        if (TestCase.getInstance().getCurrentTestRunning() == this.test) {
            Log.log("TelephonyListener: onTelephonyStateChanged: newState: " + newState + " testUUID: " + test.getTestUUID());
            CallResults results = (CallResults) Results.getInstance().getTestResultsByUUID(test.getTestUUID());
            Date date;

            if (newState == 0) {//IDLE
                Log.log("TelephonyListener: onTelephonyStateChanged: IDLE: testUUID: " + test.getTestUUID());
                // IDLE while dialing means the call ended before a second INCALL, so it is counted
                // as failed; IDLE with no dial pending changes nothing.
                if (calling) {//if call did not succeed and was trying to call, this is a failed call
                    Log.log("TelephonyListener: onTelephonyStateChanged: failed call");
                    results.setCountFailed(results.getCountFailed() + 1);
                    results.setSuccessRate();

                    synchronized (test) {//notify test to go to nextTest
                        test.notify();
                        Log.log("TelephonyListener: onTelephonyStateChanged: failed call: notifyWait");
                    }
                }
                calling = false;
            } else if (newState == 1) {//INCALL
                if (calling) {//normal operation of test call, the call succeeds then hangs up
                    Log.log("TelephonyListener: onTelephonyStateChanged: INCALL: testUUID: " + test.getTestUUID());
                    results.setCountSuccess(results.getCountSuccess() + 1);//increase count success rate
                    results.setSuccessRate();
                    date = Calendar.getInstance().getTime();
                    endTimestamp = new Timestamp(date.getTime());//set time stamp for finished call dailing
                    // Time to establish is measured from the start sync time held in the results,
                    // not from a time kept here; zero means no sample yet, otherwise the new value
                    // is halved with the old one, e.g. 200 and 400 give 300.
                    if (results.getAverageTimeToEstablish() == 0.0) {//first time
                        results.setAverageTimeToEstablish(endTimestamp.getTime() - results.getStartSyncTime().getTime());
                    } else {//calculate average
                        results.setAverageTimeToEstablish(((endTimestamp.getTime() - results.getStartSyncTime().getTime()) + results.getAverageTimeToEstablish()) / 2.0d);
                    }
                    // Cleared before notifying so a following IDLE is not counted as a second,
                    // failed outcome.
                    calling = false;
                    synchronized (test) {//notify test to go to nextTest
                        test.notify();
                        Log.log("TelephonyListener: onTelephonyStateChanged: notifyWait");
                    }
                } else {
                    calling = true;//first time entering this state meaning the call is trying to be dialed
                }
            } else if (newState == 2) {//RINGING
                Log.log("TelephonyListener: onTelephonyStateChanged: RINGING: testUUID: " + test.getTestUUID());
            }
        }
    }

    @Override
    public void onConfCallEvent(String confCallId, int confState, String participantSipUri, String participantStatus) {
    }

    @Override
    public void onRttReceivedEvent(String ParticipantAor, String rttText) {
    }

    @Override
    public void onDialStringResult(boolean success, String reason) {
    }

    @Override
    public void onDialogSubscribeEvent(DialogInfo[] dialogInfo) {
    }
}
