/*
 * Measures registration attempts for one RegisterRunnable. A start time is taken when the service
 * reports Registering (3). The attempt ends on SignedIn (4) or on a failure whose old state is 5.
 * The outcome updates that test's RegisterResults: the counts, the success rate and the average
 * time. Callbacks are ignored unless this runnable is TestCase's current test, and each recorded
 * outcome calls notify on the runnable to wake a thread waiting on it.
 */
package com.meldevo.oblafen.test.probelistenner;

import com.oblafen.service.OblafenServiceCallback;
import com.meldevo.oblafen.test.proberesult.RegisterResults;
import com.meldevo.oblafen.test.proberesult.Results;
import com.meldevo.oblafen.test.proberunnable.RegisterRunnable;
import com.meldevo.oblafen.test.proberunnable.TestCase;
import com.meldevo.utils.Log;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

public class RegisterListener implements OblafenServiceCallback {

    /**
     * Held by reference, so identity with TestCase's current test decides whether a callback
     * counts.
     */
    private RegisterRunnable test;
    /**
     * startTimestamp is set on Registering and never cleared here, so an outcome with no new
     * Registering event is timed from the older start.
     */
    private Timestamp startTimestamp, endTimestamp;

    public RegisterListener(RegisterRunnable test) {//Register testcase runnable
        Log.log("RegisterListener: Constructor: testUUID: " + test.getTestUUID().toString());
        this.test = test;
    }


    @Override
    public void onOblafenServiceFailure(int oldState, int errorCode, String errorMessage) {
        // Reference comparison, so failures that arrive while a different test is current change
        // no results.
        if(TestCase.getInstance().getCurrentTestRunning() == this.test) {
            if(oldState == 5) {//Failed: change latency averages and failure rate, then notify test waiting on callback
            /*Set precise end time stamp*/
                Log.log("RegisterListener: onOblafenServiceFailure: testUUID: " + test.getTestUUID().toString() + " serviceState: Failed");
                // The cast expects the results stored under this test's UUID to be
                // RegisterResults; any other type throws ClassCastException.
                RegisterResults results = (RegisterResults) Results.getInstance().getTestResultsByUUID(test.getTestUUID());
                results.setCountFailed(results.getCountFailed() + 1);
                results.setSuccessRate();
                Date date = Calendar.getInstance().getTime();
                endTimestamp = new Timestamp(date.getTime());
                // With no recorded start the failure still counts toward the rate, but no time is
                // added to the average.
                if (startTimestamp != null) {
                    // A zero average marks the first sample; each later span is averaged with the
                    // previous value, so 200 ms then 400 ms gives 300, and a further 100 ms gives
                    // 200.
                    if (results.getAverageTime() == 0.0)//first time
                        results.setAverageTime(endTimestamp.getTime() - startTimestamp.getTime());
                    else//not first time
                        results.setAverageTime((results.getAverageTime() + (endTimestamp.getTime() - startTimestamp.getTime())) / 2.0d);
                }

                // notify needs the monitor of test held, and it wakes one thread blocked in wait
                // on that same object.
                synchronized (test) {
                    test.notify();//notify to continue to next test
                    Log.log("RegisterListener: onOblafenServiceFailure: testUUID: " + test.getTestUUID().toString() + " : notify Wait");
                }
            }
        }
    }

    @Override
    public void onOblafenServiceStateChanged(int serviceState) {
        if(TestCase.getInstance().getCurrentTestRunning() == this.test) {
            if (serviceState == 3) {//Registering
                Log.log("RegisterListener: onOblafenServiceStateChanged: testUUID: " + test.getTestUUID().toString() + " serviceState: Registering");
            /*Set precise start time stamp*/
                Date date = Calendar.getInstance().getTime();
                startTimestamp = new Timestamp(date.getTime());
            } else if (serviceState == 4) {//SignedIn
                Log.log("RegisterListener: onOblafenServiceStateChanged: testUUID: " + test.getTestUUID().toString() + " serviceState: SignedIn");
            /*Set precise end time stamp*/
                RegisterResults results = (RegisterResults) Results.getInstance().getTestResultsByUUID(test.getTestUUID());
                results.setCountSuccess(results.getCountSuccess() + 1);
                results.setSuccessRate();
                Date date = Calendar.getInstance().getTime();
                endTimestamp = new Timestamp(date.getTime());
                // Same timing rule as the failure path, so successes and failures feed one shared
                // average.
                if (startTimestamp != null) {
                    if (results.getAverageTime() == 0.0)//first time
                        results.setAverageTime(endTimestamp.getTime() - startTimestamp.getTime());
                    else//not first time
                        results.setAverageTime((results.getAverageTime() + (endTimestamp.getTime() - startTimestamp.getTime())) / 2.0d);
                }

                synchronized (test) {
                    test.notify();
                    Log.log("RegisterListener: onOblafenServiceStateChanged: testUUID: " + test.getTestUUID().toString() + " : notify Wait");
                }
            }
        }
    }
}
