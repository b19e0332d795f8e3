/*
 * Reports a test runner that never runs anything. Parsing and result queries return empty arrays,
 * the file name and path return null, and all four status checks return false.
 * stopTestCaseExecution, closeTestCase and the lifecycle methods are empty, and no field records
 * progress.
 */
package com.meldevo.android.verizon.ims.api.service;

import oblafen.OblafenClient;
import oblafen.probe.ProbeService;

public class ProbeServiceVerizon implements ProbeService{
    @Override
    public void onInit(OblafenClient client) {

    }

    @Override
    public void onProvisioned() {

    }

    @Override
    public void onSignIn() {

    }

    @Override
    public void onSignOut() {

    }

    @Override
    public void onConnectionStateChanged(int i) {

    }

    @Override
    public String[] parseXMLtest(String s) {
        // A zero-length array rather than null, so loops over the result run zero times.
        return new String[0];
    }

    @Override
    public String[] getJsonTestResults() {
        return new String[0];
    }

    @Override
    public String getXMLFileName() {
        return null;
    }

    @Override
    public String getXMLFilePath() {
        return null;
    }

    @Override
    public void stopTestCaseExecution() {

    }

    @Override
    public boolean isTestDone() {
        // isTestDone, isTestAborted, isTestRunning and isTestClosed all return false, so polling
        // for done or aborted never sees either become true.
        return false;
    }

    @Override
    public boolean isTestAborted() {
        return false;
    }

    @Override
    public void closeTestCase() {

    }

    @Override
    public boolean isTestRunning() {
        return false;
    }

    @Override
    public boolean isTestClosed() {
        return false;
    }

    @Override
    public void terminate() {

    }

    @Override
    public String getName() {
        return null;
    }

    public int getState() {
        return 0;
    }
}
