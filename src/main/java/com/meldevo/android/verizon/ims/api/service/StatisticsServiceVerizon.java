/*
 * Implements StatisticsService with empty bodies, so values given to report are dropped and commit
 * has nothing to send. getName returns null and getState returns 0.
 */
package com.meldevo.android.verizon.ims.api.service;

import oblafen.OblafenClient;
import oblafen.statistics.StatisticsService;

public class StatisticsServiceVerizon implements StatisticsService{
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

    /**
     * Both arguments are discarded, so a later commit records nothing.
     */
    public void report(int i, String s) {

    }

    public void commit() {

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
